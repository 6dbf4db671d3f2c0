package app.recording;

import android.content.DialogInterface;

import app.playback.PlaybackRate;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;

    public DismissListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // Zero cancels the job held in the target's ObjectRef, when there is one. Any other id
        // stores the target in PlaybackRate.listener.
        switch (this.kind) {
            case 0: {
                kotlinx.coroutines.Job job = (kotlinx.coroutines.Job) ((kotlin.jvm.internal.Ref.ObjectRef) this.target).element;
                if (job != null) {
                    job.cancel(null);
                }
                return;
            }
            default:
                // For non-zero ids the target must be a Function0, or this cast throws.
                PlaybackRate.listener = (kotlin.jvm.functions.Function0) this.target;
                return;
        }
    }
}
