package app.update;

import activity.CompatActivity;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwnerKt;

import coroutines.Coroutines;

public final class UpdateClickListener implements DialogInterface.OnClickListener {

    public final CompatActivity activity;

    /** 0 downloads the update; any other value checks for updates. */
    public final int mode;

    public UpdateClickListener(CompatActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.mode) {
            case 0:
                CompatActivity activity = this.activity;
                Context applicationContext = activity.getApplicationContext();
                // Duration 1 is Toast.LENGTH_LONG; the check branch below uses 0, LENGTH_SHORT.
                Toast.makeText(activity, "Descargando la actualización…", 1).show();
                // Mode 0 passes the application context, not the activity, to ShowMessageTask; the
                // job still runs in the activity's lifecycle scope, which is cancelled when the
                // activity is destroyed.
                Coroutines.launch(LifecycleOwnerKt.getLifecycleScope(activity), null, new ShowMessageTask(applicationContext, null), 3);
                break;
            default:
                CompatActivity activity2 = this.activity;
                Toast.makeText(activity2, "Buscando actualizaciones…", 0).show();
                Coroutines.launch(LifecycleOwnerKt.getLifecycleScope(activity2), null, new CheckUpdateTask(activity2, true, null), 3);
                break;
        }
    }
}
