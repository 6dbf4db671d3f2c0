package app.playback2;

import com.lorvevik.app.ui.activities.PlayerActivity;

/** Shows (flag true) or hides the player's loading indicator; posted by PlayerCallback. */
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
            default:
                ((PlayerActivity) target).binding.loadingBar.setVisibility(value ? 0 : 8);
                return;
        }
    }
}
