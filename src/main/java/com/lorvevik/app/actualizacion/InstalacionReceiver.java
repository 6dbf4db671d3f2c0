/*
 * Handles PackageInstaller status broadcasts for a downloaded update. When user action is pending,
 * it starts the installer's confirmation intent in a new task. On success, or on any other status,
 * it deletes actualizacion/acuafy.apk under the app's files directory, and on failure it also logs
 * the status and message and shows a toast.
 */
package com.lorvevik.app.actualizacion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

/** Recibe el resultado del PackageInstaller: si pide confirmación, abre el diálogo; si
 * instala/falla, limpia el APK descargado. */
public final class InstalacionReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context ctx, Intent intent) {
        Object confirmExtra;
        if (intent == null) {
            return;
        }
        // A missing status defaults to 1, which PackageInstaller defines as STATUS_FAILURE, so
        // such a broadcast ends in the failure branch.
        int status = intent.getIntExtra("android.content.pm.extra.STATUS", 1);
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            // The typed getParcelableExtra overload exists only from API 33; older versions use
            // the untyped call and a cast.
            if (Build.VERSION.SDK_INT >= 33) {
                confirmExtra = intent.getParcelableExtra("android.intent.extra.INTENT", Intent.class);
            } else {
                confirmExtra = intent.getParcelableExtra("android.intent.extra.INTENT");
            }
            Intent confirmIntent = (Intent) confirmExtra;
            if (confirmIntent == null) {
                return;
            }
            // NEW_TASK is needed because a receiver's context is not an activity.
            confirmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                ctx.startActivity(confirmIntent);
                return;
            } catch (RuntimeException e) {
                Log.w("Actualizador", "no se pudo abrir el instalador: " + e.getMessage());
                Toast.makeText(ctx, "No se pudo abrir el instalador.", 1).show();
                return;
            }
        }
        if (status == PackageInstaller.STATUS_SUCCESS) {
            // The result of delete is ignored, so a file that is already missing causes no error.
            new File(new File(ctx.getFilesDir(), "actualizacion"), "acuafy.apk").delete();
            return;
        }
        Log.w("Actualizador", "instalación fallida (" + status + "): " + intent.getStringExtra("android.content.pm.extra.STATUS_MESSAGE"));
        new File(new File(ctx.getFilesDir(), "actualizacion"), "acuafy.apk").delete();
        Toast.makeText(ctx, "No se pudo instalar la actualización.", 1).show();
    }
}
