/*
 * Converts an audio or video file to MP3 with FFmpeg as a coroutine body, and returns Boolean.TRUE
 * only when the output passes its checks. invoke copies the task through create with the caller's
 * continuation and runs invokeSuspend on the copy. invokeSuspend checks the input, builds the
 * FFmpeg argument list with optional title and artist tags, runs the session and checks the
 * result. On success the output is handed to the media scanner when a context is present. Failed
 * checks and exceptions during the FFmpeg run are logged and give Boolean.FALSE.
 */
package app.conversion;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.util.Log;

import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.ReturnCode;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.Boxing;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import kotlin.jvm.functions.Function2;

public final class Mp3ConversionTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String $inputPath;
    public final String $outputPath;
    public final String $bitrate;
    public final String $title;
    public final String $artist;
    public final Context $context;

    /**
     * Arity 2 matches the two arguments of invoke. The task body reads only the stored fields.
     */
    public Mp3ConversionTask(String inputPath, String outputPath, String bitrate, String title, String artist, Context context, Continuation continuation) {
        super(2, continuation);
        this.$inputPath = inputPath;
        this.$outputPath = outputPath;
        this.$bitrate = bitrate;
        this.$title = title;
        this.$artist = artist;
        this.$context = context;
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        // Builds a copy bound to the given continuation through create, then runs its body invokeSuspend on that
        // copy.
        return ((Mp3ConversionTask) create(obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    /**
     * Builds a new task with the same inputs, bound to the given continuation, so each invoke runs
     * on its own instance. The receiver obj is ignored.
     */
    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new Mp3ConversionTask(this.$inputPath, this.$outputPath, this.$bitrate, this.$title, this.$artist, this.$context, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows when the coroutine was resumed with a failed Result. The body has no suspension
        // points, so obj is only the initial value passed by invoke.
        ResultKt.throwOnFailure(obj);
        File file = new File(this.$inputPath);
        // Inputs under 1000 bytes count as corrupt. For example, a 999-byte file fails here before
        // any FFmpeg work starts.
        if (!file.exists() || file.length() < 1000) {
            Log.e("Mp3Converter", "El archivo de entrada no existe o está corrupto: " + this.$inputPath);
            return Boolean.FALSE;
        }
        // The parent folders are created first so FFmpeg can write to a path whose folders do not
        // exist yet. A bare file name has a null parent and skips this step.
        File file2 = new File(this.$outputPath);
        File parentFile = file2.getParentFile();
        if (parentFile != null) {
            parentFile.mkdirs();
        }
        // -vn drops any video stream, and libmp3lame encodes the audio at the given bitrate. The
        // bitrate must be in a form FFmpeg accepts, such as 192k.
        ArrayList argList = CollectionsKt.arrayListOf(new String[]{"-i", this.$inputPath, "-vn", "-acodec", "libmp3lame", "-b:a", this.$bitrate});
        String title = this.$title;
        if (title != null && !StringsKt.isBlank(title)) {
            argList.add("-metadata");
            argList.add("title=".concat(this.$title));
        }
        String artist = this.$artist;
        String cleanArtist = artist != null ? StringsKt.trim((CharSequence) artist).toString() : null;
        if (cleanArtist != null) {
            // Case-insensitive removal of either a dash followed by topic, with any spaces around
            // the dash, or the letters vevo anywhere in the name. For example, "Band - Topic"
            // becomes "Band" and "BandVEVO" becomes "Band", and the result is trimmed again.
            Pattern patternCompile = Pattern.compile("(?i)\\s*-\\s*topic|vevo");
            Intrinsics.checkNotNullExpressionValue(patternCompile, "compile(...)");
            String strReplaceAll = patternCompile.matcher(cleanArtist).replaceAll("");
            Intrinsics.checkNotNullExpressionValue(strReplaceAll, "replaceAll(...)");
            cleanArtist = StringsKt.trim((CharSequence) strReplaceAll).toString();
        }
        // No artist tag is added when isBlank holds for the cleaned name, or when the name is "Oficial"
        // or "Video Oficial" in any case.
        if (cleanArtist != null && !StringsKt.isBlank(cleanArtist) && !cleanArtist.equalsIgnoreCase("Oficial") && !cleanArtist.equalsIgnoreCase("Video Oficial")) {
            argList.add("-metadata");
            argList.add("artist=".concat(cleanArtist));
        }
        // -y lets FFmpeg overwrite an existing output file, and the output path goes after the
        // options that apply to it.
        argList.addAll(CollectionsKt.listOf(new String[]{"-threads", "4", "-y", this.$outputPath}));
        String[] args = (String[]) argList.toArray(new String[0]);
        Log.i("Mp3Converter", "Iniciando conversión FFmpeg a MP3: " + this.$inputPath + " -> " + this.$outputPath + " (Metadatos: " + this.$title + " - " + cleanArtist + ")");
        try {
            FFmpegSession fFmpegSession = new FFmpegSession(args);
            // ffmpegExecute returns once the run is over, so the return code and logs read next
            // belong to the finished session.
            FFmpegKitConfig.ffmpegExecute(fFmpegSession);
            ReturnCode returnCode = fFmpegSession.getReturnCode();
            // Success needs return code 0 and an output file over 50000 bytes. A 40000-byte file
            // counts as a failure even when FFmpeg exits with 0.
            if (returnCode != null && returnCode.getValue() == 0 && file2.exists() && file2.length() > 50000) {
                Log.i("Mp3Converter", "MP3 convertido exitosamente: " + this.$outputPath + " (" + file2.length() + " bytes)");
                Context context = this.$context;
                if (context != null) {
                    try {
                        // Scanning with type audio/mpeg registers the new file with the media
                        // store. A scanner exception is only logged and leaves the TRUE result
                        // unchanged.
                        MediaScannerConnection.scanFile(context, new String[]{this.$outputPath}, new String[]{"audio/mpeg"}, null);
                    } catch (Exception e) {
                        Boxing.boxInt(Log.w("Mp3Converter", "MediaScanner error: " + e.getMessage()));
                    }
                }
                return Boolean.TRUE;
            }
            // The full session log goes into the error entry, with a fixed text when the log is
            // null.
            String output = fFmpegSession.getAllLogsAsString();
            if (output == null) {
                output = "Error desconocido en FFmpeg";
            }
            Log.e("Mp3Converter", "Fallo al convertir a MP3 (returnCode=" + (returnCode != null ? new Integer(returnCode.getValue()) : null) + "): " + output);
            return Boolean.FALSE;
        } catch (Exception e2) {
            // Exceptions from creating or running the session, or from the checks after it, end
            // here as FALSE.
            Log.e("Mp3Converter", "Excepción durante la conversión a MP3: " + e2.getMessage(), e2);
            return Boolean.FALSE;
        }
    }
}
