/*
 * Routes player events, chosen by mode, onto the activity's UI thread. Mode 0 shows a quality
 * label, mode 1 runs PlayerUpdateTask to clear and reload the track info, and every other mode
 * passes a visibility flag to PlayerRunnable. Each branch returns Unit.
 */
package app.playback;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import com.lorvevik.app.ui.activities.PlayerActivity;

/**
 * Implementación de un callback genérico del reproductor.
 */
public final class PlayerCallback implements Function1 {
    public final int mode;
    public final com.lorvevik.app.ui.activities.PlayerActivity activity;

    public PlayerCallback(com.lorvevik.app.ui.activities.PlayerActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public java.lang.Object invoke(java.lang.Object value) {
        Unit unit = Unit.INSTANCE;
        PlayerActivity activity = this.activity;

        switch (this.mode) {
            case 0: {
                String res = (String) value;
                // The quality now playing becomes the quality button's text.
                activity.runOnUiThread(() -> activity.binding.qualityButton.setText(res));
                return unit;
            }

            case 1:
                activity.runOnUiThread(new PlayerUpdateTask(activity, 1));
                return unit;

            default: {
                // The value must be a non-null Boolean here; a null fails on unboxing and any
                // other type fails on the cast.
                boolean visible = (java.lang.Boolean) value;
                activity.runOnUiThread(new PlayerRunnable(activity, visible, 0));
                return unit;
            }
        }
    }
}
