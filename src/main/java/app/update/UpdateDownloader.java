/*
 * Downloads an app update and starts installing it, written as a Kotlin coroutine body that can
 * also run synchronously through run(). invokeSuspend compares the installed version code with the
 * one from Actualizador.fetchUpdateInfo. It streams the package into a partial file under the
 * app's files directory and renames it only when the copy finished within the size cap. It then
 * checks the archive's package name and version before calling Actualizador.installApk. Each
 * outcome is a user-facing message string, with null meaning installation was started; errors
 * caught in the download and install steps are logged rather than thrown.
 */
package app.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlinx.coroutines.CoroutineScope;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import kotlin.io.CloseableKt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import kotlin.ResultKt;

import kotlin.Unit;

public final class UpdateDownloader extends SuspendLambda implements Function2<Object, Object, Object> {

    public final Context context;

    public UpdateDownloader(Context context, Continuation continuation) {
        // Arity 2 matches invoke(scope, continuation); the continuation is null when the object is
        // built for run().
        super(2, continuation);
        this.context = context;
    }

    /** For a direct call through run(). */
    public UpdateDownloader(Context context) {
        this(context, null);
    }

    /** Runs the body on the calling thread (it blocks on the network): an error message, or null. */
    public final String run() {
        return (String) invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each invocation builds a fresh instance through create, so only the context is carried
        // over between launches.
        return ((UpdateDownloader) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new UpdateDownloader(this.context, continuation);
    }

    /** Downloads and starts installing the update; returns an error message, or null on success. */
    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the coroutine was resumed with a failure; run() passes Unit, so a direct
        // call passes this check.
        ResultKt.throwOnFailure(obj);
        Context context = this.context;
        Intrinsics.checkNotNull(context);
        // This default survives only when every check passes but installApk throws, since each
        // other branch overwrites it.
        String message = "No se pudo iniciar la instalación.";
        boolean downloaded = false;
        // If the version cannot be read it stays Long.MAX_VALUE, so the comparison below treats
        // every published versionCode as not newer and no download happens.
        long installedVersion = Long.MAX_VALUE;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // API 28 added getLongVersionCode; older releases expose only the int versionCode
            // field.
            if (Build.VERSION.SDK_INT >= 28) {
                installedVersion = packageInfo.getLongVersionCode();
            } else {
                installedVersion = packageInfo.versionCode;
            }
        } catch (Exception e) {
            // Unknown installed version: keep Long.MAX_VALUE
        }
        UpdateInfo updateInfo = Actualizador.fetchUpdateInfo();
        if (updateInfo == null) {
            message = "No se pudo consultar la versión nueva. Revisa tu conexión.";
        } else if (updateInfo.versionCode <= installedVersion) {
            message = "Ya tienes la versión más reciente.";
        } else {
            File directory = new File(context.getFilesDir(), "actualizacion");
            directory.mkdirs();
            File apkFile = new File(directory, "acuafy.apk");
            HttpURLConnection connection = Actualizador.openConnection("/media/acuafy.apk");
            // Bytes go to acuafy.apk.parcial first, so acuafy.apk only appears through the rename
            // after a complete copy.
            File partialFile = new File(apkFile.getParentFile(), apkFile.getName() + ".parcial");
            try {
                // Any status other than 200 leaves downloaded false, which leads to the connection
                // error message below.
                if (connection.getResponseCode() == 200) {
                    InputStream inputStream = connection.getInputStream();
                    boolean complete = true;
                    try {
                        FileOutputStream stream = new FileOutputStream(partialFile);
                        try {
                            byte[] buffer = new byte[65536];
                            long total = 0L;
                            while (true) {
                                int read = inputStream.read(buffer);
                                if (read < 0) {
                                    break;
                                }
                                total += (long) read;
                                // Give up on downloads larger than 150 MB
                                if (total > 157286400L) {
                                    // 157286400 is 150 × 1024 × 1024; crossing it stops the copy
                                    // without writing the chunk that crossed it, and the partial
                                    // file is then discarded.
                                    complete = false;
                                    break;
                                }
                                stream.write(buffer, 0, read);
                            }
                        } catch (Throwable e) {
                            // closeFinally closes the stream and attaches any close error to the
                            // pending one as suppressed, so the original exception is the one
                            // rethrown.
                            CloseableKt.closeFinally(stream, e);
                            throw e;
                        }
                        CloseableKt.closeFinally(stream, null);
                    } catch (Throwable e) {
                        CloseableKt.closeFinally(inputStream, e);
                        throw e;
                    }
                    CloseableKt.closeFinally(inputStream, null);
                    if (complete) {
                        // renameTo returns false on failure, which is then handled like a failed
                        // download.
                        downloaded = partialFile.renameTo(apkFile);
                    }
                }
            } catch (IOException e) {
                Log.w("Actualizador", "descarga: " + e.getMessage());
            } finally {
                // Runs on every path out of the try; after a successful rename the partial path no
                // longer exists, so this removes only leftovers from incomplete or failed copies.
                partialFile.delete();
                connection.disconnect();
            }
            // Files under 1,000,000 bytes count as failed downloads
            if (downloaded && apkFile.length() >= 1000000L) {
                PackageInfo archiveInfo = context.getPackageManager().getPackageArchiveInfo(apkFile.getPath(), 0);
                // A null archive info means the file could not be parsed as a package; 0 is used
                // here, but the null check below rejects the file anyway.
                long downloadedVersion = archiveInfo == null ? 0L
                        : Build.VERSION.SDK_INT >= 28 ? archiveInfo.getLongVersionCode()
                        : archiveInfo.versionCode;
                // The archive must carry this app's package name and a version above the installed
                // one; it is compared with the installed version, not with updateInfo.versionCode.
                if (archiveInfo != null && Intrinsics.areEqual(archiveInfo.packageName, context.getPackageName())
                        && downloadedVersion > installedVersion) {
                    try {
                        Actualizador.installApk(context, apkFile);
                        // The result becomes null only here, signalling that installation was
                        // started.
                        message = null;
                    } catch (IOException e) {
                        Log.w("Actualizador", "instalación: " + e.getMessage());
                    } catch (RuntimeException e) {
                        Log.w("Actualizador", "instalación: " + e.getMessage());
                    }
                } else {
                    // Files that fail the check are deleted so they are not left in the update
                    // directory.
                    apkFile.delete();
                    message = "El archivo descargado no es una actualización válida.";
                }
            } else {
                apkFile.delete();
                message = "No se pudo descargar la actualización. Revisa tu conexión.";
            }
        }
        return message;
    }
}
