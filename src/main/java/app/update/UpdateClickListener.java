/*
 * Handles a dialog button press by starting a background coroutine chosen by mode. Mode 0 shows a
 * long toast and runs InstallUpdateTask. Any other mode shows a short toast and runs
 * CheckUpdateTask. Both jobs are launched with the default start in the activity's lifecycle
 * scope. The dialog and the which argument are ignored.
 */
package app.update;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class UpdateClickListener implements DialogInterface.OnClickListener {

    public final AppCompatActivity activity;

    /** 0 downloads the update; any other value checks for updates. */
    public final int mode;

    public UpdateClickListener(AppCompatActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.mode) {
            case 0:
                AppCompatActivity activity = this.activity;
                Context applicationContext = activity.getApplicationContext();
                // Toast duration 1 is Toast.LENGTH_LONG; the check path below uses 0, which is
                // LENGTH_SHORT.
                Toast.makeText(activity, "Descargando la actualización…", 1).show();
                // Mode 0 passes the application context, not the activity, to InstallUpdateTask; the
                // job still runs in the activity's lifecycle scope, which is cancelled when the
                // activity is destroyed.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                        (scope, continuation) -> new InstallUpdateTask(applicationContext).run(continuation));
                break;
            default:
                AppCompatActivity activity2 = this.activity;
                Toast.makeText(activity2, "Buscando actualizaciones…", 0).show();
                // This path passes the activity itself, not its application context, and always
                // passes true as CheckUpdateTask's second argument.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity2), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                        (scope, continuation) -> new CheckUpdateTask(activity2, true).run(continuation));
                break;
        }
    }
}
