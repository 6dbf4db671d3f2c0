/*
 * Moves a downloaded file into shared public storage under an ACUAFY folder, in Movies for video
 * and in Music otherwise. publish strips a six-hex-digit suffix from the file name. It then calls
 * publishScoped on Android 10 and later, or publishLegacy before that. Any error thrown there
 * becomes a logged failure instead of reaching the caller. The source file is deleted only when a
 * final path comes back. deleteFromMediaStore removes a file by path and, when the file itself
 * cannot be deleted, removes its MediaStore row.
 */
package download;

import kotlin.io.CloseableKt;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.io.ByteStreamsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.NoSuchElementException;

/** Persistencia canónica de los archivos descargados en la biblioteca del dispositivo. */
public abstract class MediaStorePublisher {

    /** Sufijo hexadecimal de seis dígitos delante de la extensión, que se quita del nombre publicado. */
    public static final Regex uniqueSuffix = new Regex("_[0-9a-f]{6}(?=\\.[A-Za-z0-9]+$)");

    /** Ruta relativa del álbum musical dentro del almacenamiento compartido. */
    public static String getAppMusicPath() {
        // With the standard music directory name this yields "Music/ACUAFY", the same relative
        // path publishScoped builds for audio.
        return Environment.DIRECTORY_MUSIC + "/ACUAFY";
    }

    /**
     * Publica un archivo ya descargado en la carpeta pública compartida y, si tiene éxito,
     * borra el archivo de origen. Devuelve la ruta absoluta final, o null si no hubo nada
     * que publicar o la publicación falló: en ese caso el archivo de origen se conserva
     * para que no se pierda.
     */
    public static String publish(Context context, File source, boolean isVideo, String mimeType) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(source, "source");
        String publishedPath = null;
        // A missing or zero-length source skips all work, returns null without logging and leaves
        // the file in place.
        if (source.exists() && source.length() != 0L) {
            String uniqueName = source.getName();
            Intrinsics.checkNotNullExpressionValue(uniqueName, "getName(...)");
            // For example, "song_a1b2c3.mp3" becomes "song.mp3". The suffix must be lowercase hex
            // directly before a final extension, so "song_A1B2C3.mp3" and a name with no extension
            // stay unchanged.
            String originalName = uniqueSuffix.replace(uniqueName, "");
            Object result;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    result = publishScoped(context, source, isVideo, mimeType, originalName);
                } else {
                    result = publishLegacy(context, source, isVideo, mimeType, originalName);
                }
            } catch (Throwable th) {
                // Errors from either branch are wrapped as a failure rather than propagated; they
                // are logged just below and leave publishedPath null.
                result = ResultKt.createFailure(th);
            }
            Throwable error = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
            if (error != null) {
                Log.e("MediaPublisher", "No se pudo publicar " + source.getName(), error);
            }
            if (!(result instanceof Result.Failure)) {
                publishedPath = (String) result;
            }
            // A null from either branch, such as a folder that could not be created or a refused
            // insert, keeps the source and logs nothing. The result of delete is not checked.
            if (publishedPath != null) {
                source.delete();
                Log.i("MediaPublisher", "Publicado en el dispositivo: " + publishedPath);
            }
        }
        return publishedPath;
    }

    /**
     * Copia el archivo a la carpeta pública (antes de Android 10) con el primer nombre libre
     * y lo entrega al escáner de medios.
     */
    public static String publishLegacy(Context context, File file, boolean isVideo, String mimeType, String displayName) throws FileNotFoundException {
        File folder = new File(Environment.getExternalStoragePublicDirectory(isVideo ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_MUSIC), "ACUAFY");
        // If the public ACUAFY folder is missing and cannot be created, null is returned and
        // publish keeps the source.
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        int dotIndex = displayName.lastIndexOf('.');
        String baseName;
        if (dotIndex == -1) {
            baseName = displayName;
        } else {
            baseName = displayName.substring(0, dotIndex);
            Intrinsics.checkNotNullExpressionValue(baseName, "substring(...)");
        }
        // For "song.mp3", baseName is "song" and end is "mp3", so the candidates run song.mp3,
        // song (1).mp3, song (2).mp3 and so on.
        String end = StringsKt.substringAfterLast(displayName, '.', "");
        // The first candidate that does not exist ends the loop. The counter stops only when
        // incrementing overflows to a negative value, after which the exception below is thrown.
        for (int next = 0; next >= 0; next++) {
            File target = next == 0 ? new File(folder, displayName) : new File(folder, baseName + " (" + next + ")." + end);
            if (!target.exists()) {
                // Both streams are closed on success and on failure, and on failure the original
                // error is rethrown after closing.
                FileInputStream fileInputStream = new FileInputStream(file);
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(target);
                    try {
                        ByteStreamsKt.copyTo(fileInputStream, fileOutputStream, 65536);
                    } catch (Throwable th) {
                        CloseableKt.closeFinally(fileOutputStream, th);
                        throw th;
                    }
                    CloseableKt.closeFinally(fileOutputStream, null);
                } catch (Throwable th2) {
                    CloseableKt.closeFinally(fileInputStream, th2);
                    throw th2;
                }
                CloseableKt.closeFinally(fileInputStream, null);
                // scanFile runs asynchronously with no callback, so the path is returned before
                // the scanner has indexed the file.
                MediaScannerConnection.scanFile(context, new String[]{target.getAbsolutePath()}, new String[]{mimeType}, null);
                return target.getAbsolutePath();
            }
        }
        throw new NoSuchElementException("Sequence contains no element matching the predicate.");
    }

    /**
     * Inserta el archivo en MediaStore (Android 10 o superior) como pendiente, copia su
     * contenido y lo marca como listo; si la copia falla, borra la entrada creada.
     */
    public static String publishScoped(Context context, File file, boolean isVideo, String mimeType, String displayName) throws FileNotFoundException {
        ContentResolver contentResolver = context.getContentResolver();
        // The row goes into the primary external volume's Video or Audio collection, depending on
        // isVideo.
        Uri contentUri = isVideo ? MediaStore.Video.Media.getContentUri("external_primary") : MediaStore.Audio.Media.getContentUri("external_primary");
        String directory = isVideo ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_MUSIC;
        ContentValues contentValues = new ContentValues();
        contentValues.put("_display_name", displayName);
        contentValues.put("mime_type", mimeType);
        contentValues.put("relative_path", directory + "/ACUAFY");
        // The pending flag keeps the new item hidden from other apps while bytes are written.
        // Clearing it after the copy makes the item visible.
        contentValues.put("is_pending", 1);
        Uri itemUri = contentResolver.insert(contentUri, contentValues);
        // A null URI means the insert was refused. publish treats this null as nothing published
        // and keeps the source.
        if (itemUri == null) {
            return null;
        }
        try {
            OutputStream openOutputStream = contentResolver.openOutputStream(itemUri);
            if (openOutputStream == null) {
                // This exception reaches the outer catch, so the row just inserted is deleted
                // before the exception propagates.
                throw new IllegalStateException(("Sin flujo de escritura para " + itemUri).toString());
            }
            try {
                FileInputStream fileInputStream = new FileInputStream(file);
                try {
                    ByteStreamsKt.copyTo(fileInputStream, openOutputStream, 65536);
                } catch (Throwable th) {
                    CloseableKt.closeFinally(fileInputStream, th);
                    throw th;
                }
                CloseableKt.closeFinally(fileInputStream, null);
            } catch (Throwable th2) {
                CloseableKt.closeFinally(openOutputStream, th2);
                throw th2;
            }
            CloseableKt.closeFinally(openOutputStream, null);
            ContentValues pendingValues = new ContentValues();
            pendingValues.put("is_pending", 0);
            contentResolver.update(itemUri, pendingValues, null, null);
        } catch (Exception exception) {
            // Removing the pending row on failure avoids leaving an empty or partial entry. The
            // exception then goes to publish, which logs it.
            contentResolver.delete(itemUri, null, null);
            throw exception;
        }
        // The path built from displayName is used only when the cursor is null or empty, or when
        // it holds null in _data.
        String absolutePath = new File(Environment.getExternalStoragePublicDirectory(directory), "ACUAFY/" + displayName).getAbsolutePath();
        Cursor query = contentResolver.query(itemUri, new String[]{"_data"}, null, null, null);
        String storedPath = null;
        if (query != null) {
            try {
                storedPath = query.moveToFirst() ? query.getString(0) : null;
            } catch (Throwable th) {
                CloseableKt.closeFinally(query, th);
                throw th;
            }
            CloseableKt.closeFinally(query, null);
        }
        return storedPath != null ? storedPath : absolutePath;
    }

    /**
     * Borra el archivo de la ruta indicada; si no se pudo borrar y sigue existiendo, en
     * Android 10 o superior elimina su fila del índice de MediaStore.
     */
    public static void deleteFromMediaStore(Context context, String path) {
        // A null or empty path is ignored.
        if (path == null || path.length() == 0) {
            return;
        }
        File file = new File(path);
        // The method returns when the delete worked, when the file is already gone, or on versions
        // below Android 10. So the MediaStore step runs only for an existing file that could not
        // be deleted on Android 10 or later.
        if (file.delete() || !file.exists() || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        Object deleteResult;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Uri contentUri = MediaStore.Files.getContentUri("external");
            // Removes every Files row whose _data equals the path exactly; the count of removed
            // rows is discarded.
            deleteResult = Integer.valueOf(contentResolver.delete(contentUri, "_data=?", new String[]{path}));
        } catch (Throwable th) {
            deleteResult = ResultKt.createFailure(th);
        }
        Throwable th2 = deleteResult instanceof Result.Failure ? ((Result.Failure) deleteResult).exception : null;
        // A failure of the MediaStore delete is only logged as a warning and not rethrown.
        if (th2 != null) {
            Log.w("MediaPublisher", "No se pudo borrar " + path, th2);
        }
    }
}
