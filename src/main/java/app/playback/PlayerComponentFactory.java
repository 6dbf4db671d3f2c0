package app.playback;

import android.content.Context;

import audio.CustomAudioProcessor;

import k0.h_2;
import kotlin.jvm.internal.Intrinsics;
import q0.m_2;
import s0.p_2;
import s0.w_2;

/**
 * Every sink built here uses PlaybackManager.sessionState as its only audio processor, so that one
 * instance is shared across sinks.
 */
public final class PlayerComponentFactory extends m_2 {
    public PlayerComponentFactory(Context context) {
        super(context);
    }

    @Override // q0.m_2
    public final w_2 a(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        p_2 builder = new p_2(context);
        // The array's runtime type is CustomAudioProcessor[]. Storing any other h_2 in it would
        // throw ArrayStoreException.
        h_2[] processors = (h_2[]) new CustomAudioProcessor[]{PlaybackManager.sessionState};
        builder.c = new V1.m_2(processors);
        return builder.a();
    }
}
