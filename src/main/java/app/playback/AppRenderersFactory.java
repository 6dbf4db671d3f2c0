package app.playback;

import android.content.Context;

/** The player's renderers factory under the name PlaybackManager.initialize builds it by. */
public final class AppRenderersFactory extends PlayerComponentFactory {
    public AppRenderersFactory(Context context) {
        super(context);
    }
}
