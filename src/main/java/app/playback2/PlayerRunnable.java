package app.playback2;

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
                ((PlayerActivity) target).binding.progressBar.setVisibility(value ? 0 : 8);
                return;

            case 1:
                ((V1.e_2) ((p.V0_2) target).d).o(true, value);
                return;

            case 2:
                ((V1.l) ((p.V0_2) target).d).B(true, value);
                return;

            default: {
                V1.r_2 source = (V1.r_2) target;
                q0.E_2 player = ((q0.B_2) source.p).n;
                // Writes and notifies only on a real change, so posting the same value twice sends
                // a single event.
                if (player.a0 != value) {
                    player.a0 = value;
                    q0.x_2 event = new q0.x_2(1, value);
                    player.m.e(23, event);
                }
                return;
            }
        }
    }
}
