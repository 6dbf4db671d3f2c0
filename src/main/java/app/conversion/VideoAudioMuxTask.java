/*
 * Combines a separate video file and audio file into one output with FFmpeg stream copy, as a
 * coroutine body that returns Boolean.TRUE on success. invoke copies the task through create with
 * the given continuation and runs invokeSuspend on the copy. invokeSuspend prepares the output
 * folder, checks both inputs, runs the session and checks the result. After a successful mux both
 * inputs are deleted and the output is handed to the media scanner as video/mp4. Failed checks and
 * exceptions during the FFmpeg run are logged and give Boolean.FALSE.
 */
package app.conversion;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.util.Log;

import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.ReturnCode;

import java.io.File;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.Boxing;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

public final class VideoAudioMuxTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String $videoPath;
    public final String $audioPath;
    public final String $outputPath;
    public final Context $context;

    /**
     * The context comes first here, unlike the field order, and create passes the arguments in
     * this same order.
     */
    public VideoAudioMuxTask(Context context, String videoPath, String audioPath, String outputPath, Continuation continuation) {
        super(2, continuation);
        this.$videoPath = videoPath;
        this.$audioPath = audioPath;
        this.$outputPath = outputPath;
        this.$context = context;
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((VideoAudioMuxTask) create(obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new VideoAudioMuxTask(this.$context, this.$videoPath, this.$audioPath, this.$outputPath, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        File videoFile = new File(this.$videoPath);
        File audioFile = new File(this.$audioPath);
        File outputFile = new File(this.$outputPath);
        File parentFile = outputFile.getParentFile();
        if (parentFile != null) {
            parentFile.mkdirs();
        }
        // Each input must exist and hold at least 1000 bytes. The video is checked first, so when
        // both inputs are missing only the video error is logged.
        if (!videoFile.exists() || videoFile.length() < 1000) {
            Log.e("Mp3Converter", "Pista de video ausente o corrupta: " + this.$videoPath);
            return Boolean.FALSE;
        }
        if (!audioFile.exists() || audioFile.length() < 1000) {
            Log.e("Mp3Converter", "Pista de audio ausente o corrupta: " + this.$audioPath);
            return Boolean.FALSE;
        }
        // -c copy copies streams from both inputs without re-encoding. Which streams end up in the
        // output is left to FFmpeg's default stream selection.
        String[] args = {"-i", this.$videoPath, "-i", this.$audioPath, "-c", "copy", "-threads", "4", "-y", this.$outputPath};
        Log.i("Mp3Converter", "Iniciando muxing de video + audio: " + videoFile.getName() + " + " + audioFile.getName() + " -> " + outputFile.getName());
        try {
            FFmpegSession fFmpegSession = new FFmpegSession(args);
            FFmpegKitConfig.ffmpegExecute(fFmpegSession);
            ReturnCode returnCode = fFmpegSession.getReturnCode();
            // This uses the same acceptance rule as the MP3 task: return code 0 and an output over
            // 50000 bytes.
            if (returnCode != null && returnCode.getValue() == 0 && outputFile.exists() && outputFile.length() > 50000) {
                Log.i("Mp3Converter", "Video y Audio combinados con éxito: " + this.$outputPath + " (" + outputFile.length() + " bytes)");
                try {
                    // The inputs are removed only after the output passes the checks, so a failed
                    // run leaves both files in place.
                    videoFile.delete();
                    audioFile.delete();
                } catch (Exception e) {
                    Log.w("Mp3Converter", "No se pudieron borrar temporales: " + e.getMessage());
                }
                Context context = this.$context;
                try {
                    MediaScannerConnection.scanFile(context, new String[]{this.$outputPath}, new String[]{"video/mp4"}, null);
                } catch (Exception e2) {
                    Boxing.boxInt(Log.w("Mp3Converter", "MediaScanner error: " + e2.getMessage()));
                }
                return Boolean.TRUE;
            }
            String output = fFmpegSession.getAllLogsAsString();
            if (output == null) {
                output = "Error en muxing";
            }
            Log.e("Mp3Converter", "Fallo al combinar video y audio (returnCode=" + (returnCode != null ? new Integer(returnCode.getValue()) : null) + "): " + output);
            return Boolean.FALSE;
        } catch (Exception e3) {
            Log.e("Mp3Converter", "Excepción durante muxing de video y audio: " + e3.getMessage(), e3);
            return Boolean.FALSE;
        }
    }
}
