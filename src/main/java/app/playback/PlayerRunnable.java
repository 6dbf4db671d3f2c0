/*
 * Sets the player's loading bar from a boolean on whatever thread runs it; only mode 0 has a case,
 * and any other mode does nothing.
 */
package app.playback;

import android.view.View;

import com.lorvevik.app.ui.activities.PlayerActivity;

/** Runnable genérico. */
public final class PlayerRunnable implements Runnable {
    public final int mode;
    public final Object target;
    public final boolean flag;

    public PlayerRunnable(Object target, boolean flag, int mode) {
        this.mode = mode;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public void run() {
        boolean value = this.flag;
        Object target = this.target;
        switch (this.mode) {
            case 0:
                ((PlayerActivity) target).binding.loadingBar.setVisibility(value ? View.VISIBLE : View.GONE);
                return;
        }
    }
}
