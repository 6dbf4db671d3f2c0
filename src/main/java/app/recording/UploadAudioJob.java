/*
 * Coroutine body that streams a local audio file as the raw POST body to the separation endpoint
 * and then reads the JSON reply. Request headers carry the file extension, the URL-encoded title
 * and a track count of 6 or 4. Before any network work it checks for a stored token and a size
 * limit. $onProgress is called after each chunk is written, on the same thread as the upload.
 */
package app.recording;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

import app.account.AccountRepository;
import kotlin.Pair;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/** Uploads an audio file for separation, reporting upload progress in percent. */
public final class UploadAudioJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context $context;
    public final File $file;
    public final String $title;
    public final boolean $sixTracks;
    public final Function1 $onProgress;

    public UploadAudioJob(Context context, File file, String title, boolean sixTracks, Function1 onProgress, Continuation completion) {
        super(2, completion);
        this.$context = context;
        this.$file = file;
        this.$title = title;
        this.$sixTracks = sixTracks;
        this.$onProgress = onProgress;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((UploadAudioJob) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new UploadAudioJob(this.$context, this.$file, this.$title, this.$sixTracks, this.$onProgress, completion);
    }

    /**
     * Every return builds a Pair from a job id or null and a status. Failures carry a null id
     * and an ErrorResult.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        try {
            ResultKt.throwOnFailure(result);
            String token = AccountRepository.getToken(this.$context);
            if (token == null) {
                return new Pair(null, new ErrorResult("sesion_invalida"));
            }
            File file = this.$file;
            // 41943040 bytes is 40 MiB (40 × 1024 × 1024), and a file of exactly that size is
            // still accepted.
            if (file.length() > 41943040L) {
                return new Pair(null, new ErrorResult("archivo_muy_grande"));
            }
            HttpURLConnection connection = SeparadorClient.openAuthorizedConnection("/api/acuafy/separar", token);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Fixed-length streaming sends the body without buffering it in memory and needs the
            // exact byte count up front, so the file must not change size during the upload.
            connection.setFixedLengthStreamingMode(file.length());
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            String name = file.getName();
            // For example, "Song.FLAC" gives "flac". A name with no dot gives an empty extension,
            // and the header then falls back to "mp3".
            String extension = StringsKt.substringAfterLast(name, '.', "").toLowerCase(Locale.ROOT);
            connection.setRequestProperty("X-Extension", extension.length() == 0 ? "mp3" : extension);
            // The title is cut to 140 characters before encoding, so the header value can grow
            // past 140 after percent-encoding, and URLEncoder writes spaces as '+'.
            connection.setRequestProperty("X-Titulo", URLEncoder.encode(StringsKt.take(this.$title, 140), "UTF-8"));
            connection.setRequestProperty("X-Pistas", this.$sixTracks ? "6" : "4");
            try {
                long length = file.length();
                // Clamping the length to 1 avoids a division by zero in the percent below when the
                // file is empty.
                if (length < 1L) {
                    length = 1L;
                }
                OutputStream outputStream = connection.getOutputStream();
                Function1 onProgress = this.$onProgress;
                try {
                    FileInputStream fileInputStream = new FileInputStream(file);
                    try {
                        byte[] buffer = new byte[65536];
                        long sent = 0L;
                        while (true) {
                            int read = fileInputStream.read(buffer);
                            if (read < 0) {
                                break;
                            }
                            outputStream.write(buffer, 0, read);
                            sent += read;
                            // 100 * sent is computed in long, so large files do not overflow. For
                            // example, 131072 of 262144 bytes sent reports 50. The callback runs
                            // synchronously once per chunk of up to 64 KB.
                            onProgress.invoke(Integer.valueOf((int) (100 * sent / length)));
                        }
                    } catch (Throwable th2) {
                        try {
                            throw th2;
                        } finally {
                            CloseableKt.closeFinally(fileInputStream, th2);
                        }
                    }
                    CloseableKt.closeFinally(fileInputStream, null);
                } catch (Throwable th3) {
                    try {
                        throw th3;
                    } finally {
                        // If reading or writing fails, the output stream is closed here too, and
                        // any close error is added to the original as suppressed.
                        CloseableKt.closeFinally(outputStream, th3);
                    }
                }
                CloseableKt.closeFinally(outputStream, null);
            } catch (IOException e) {
                // Only IOExceptions from opening or writing the body become "sin_red"; failures
                // after this block, such as reading the reply, are not caught here.
                Log.w("SeparadorCliente", "Subida interrumpida: " + e.getMessage());
                // The connection is dropped before returning, since no reply will be read on this
                // path.
                connection.disconnect();
                return new Pair(null, new ErrorResult("sin_red"));
            }
            JSONObject json = SeparadorClient.readJsonResponse(connection);
            String id = json.optString("id");
            // optString gives an empty string for a missing "id", and that is stored as null.
            String jobId = id.length() > 0 ? id : null;
            SeparationResult status = SeparadorClient.parseStatus(json);
            return new Pair(jobId, status);
        } catch (Throwable thrown) {
            // sneakyThrow rethrows any other Throwable as is, checked or not, without wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
