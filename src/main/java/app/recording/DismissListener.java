package app.recording;

import android.content.DialogInterface;

import app.playback.PlaybackRate;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final int $r8$classId;
    public final Object target;

    public DismissListener(Object target, int $r8$classId) {
        this.$r8$classId = $r8$classId;
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // Zero passes null to b of the job in the target's o field, when there is one. Any other
        // id stores the target in PlaybackRate.listener.
        switch (this.$r8$classId) {
            case 0: {
                G3.S_2 job = (G3.S_2) ((F3.e_2) this.target).o;
                if (job != null) {
                    job.b(null);
                }
                return;
            }
            default:
                // For non-zero ids the target must be an x3.a_2, or this cast throws.
                PlaybackRate.listener = (x3.a_2) this.target;
                return;
        }
    }
}
