/*
 * Coroutine body that renders the audible stems into one MP3 in the cache directory and publishes
 * it through MediaPublisher. It picks the tracks with volume above zero and names the file after
 * the muted tracks, pitch and speed. It then runs an FFmpeg filter graph that scales, mixes,
 * optionally re-pitches and re-times, and limits the audio. files and volumes are matched by
 * index. The result is the publish result, or null when nothing is audible or FFmpeg fails.
 */
package app.recording;

import kotlin.ResultKt;

import android.content.Context;
import android.util.Log;

import com.arthenica.ffmpegkit.FFmpegKitConfig;

import download.MediaPublisher;

import com.arthenica.ffmpegkit.FFmpegSession;

import com.arthenica.ffmpegkit.ReturnCode;

import kotlinx.coroutines.CoroutineScope;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.io.FilesKt;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.CollectionsKt;

import kotlin.collections.IntIterator;

import kotlin.ranges.IntRange;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ExportMixJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String baseName;
    public final Context context;
    public final List files;
    public final float speed;
    public final int semitones;
    public final ArrayList volumes;

    public ExportMixJob(List files, Context context, String baseName, ArrayList volumes, int semitones, float speed, Continuation continuation) {
        super(2, continuation);
        this.files = files;
        this.context = context;
        this.baseName = baseName;
        this.volumes = volumes;
        this.semitones = semitones;
        this.speed = speed;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Builds a fresh copy bound to the given continuation and runs its body to the end in one
        // call, since invokeSuspend never suspends.
        return ((ExportMixJob) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ExportMixJob(this.files, this.context, this.baseName, this.volumes, this.semitones, this.speed, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        List files = this.files;
        // Keeps indices whose volume is strictly positive; these become the FFmpeg inputs, in list
        // order.
        IntRange indices = CollectionsKt.getIndices(files);
        ArrayList selected = new ArrayList();
        Iterator it = indices.iterator();
        while (true) {
            IntIterator indexIterator = (IntIterator) it;
            if (!indexIterator.hasNext()) {
                break;
            }
            Object next = indexIterator.next();
            ArrayList trackVolumes = this.volumes;
            if (((Number) trackVolumes.get(((Number) next).intValue())).floatValue() > 0.0f) {
                selected.add(next);
            }
        }
        // No track above zero means nothing to mix, so no file is written and null is returned.
        if (selected.isEmpty()) {
            return null;
        }
        Context context = this.context;
        File cacheDir = context.getCacheDir();
        String safeName = FileNames.sanitizeFileName(this.baseName);
        IntRange indices2 = CollectionsKt.getIndices(files);
        // Muted means exactly 0.0; these tracks are named in the output file instead of mixed.
        ArrayList muted = new ArrayList();
        Iterator it2 = indices2.iterator();
        while (true) {
            IntIterator indexIterator2 = (IntIterator) it2;
            if (!indexIterator2.hasNext()) {
                break;
            }
            Object next2 = indexIterator2.next();
            int index = ((Number) next2).intValue();
            // A track without a volume entry counts as full volume.
            if (((Number) (index >= 0 && index < this.volumes.size() ? this.volumes.get(index) : Float.valueOf(1.0f))).floatValue() == 0.0f) {
                muted.add(next2);
            }
        }
        ArrayList mutedNames = new ArrayList(CollectionsKt.collectionSizeOrDefault(muted, 10));
        Iterator it3 = muted.iterator();
        while (it3.hasNext()) {
            int intValue = ((Number) it3.next()).intValue();
            String label = (String) ((Map) FileNames.TRACK_LABELS).get(FilesKt.getNameWithoutExtension((File) this.files.get(intValue)));
            if (label == null) {
                label = FilesKt.getNameWithoutExtension((File) this.files.get(intValue));
            }
            String lowerCase = label.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
            mutedNames.add(lowerCase);
        }
        // Example: muted files a.wav and b.wav with no label entry, semitones -2 and speed 0.75
        // give "sin a y b", "tono -2", "vel 75%". With nothing muted, the first part is "mezcla".
        Collection nameParts = CollectionsKt.mutableListOf(new String[]{mutedNames.isEmpty() ? "mezcla" : "sin " + CollectionsKt.joinToString(mutedNames, " y ", "", "", -1, "...", null)});
        if (this.semitones != 0) {
            String str2 = this.semitones > 0 ? "+" : "";
            StringBuilder sb = new StringBuilder("tono ");
            sb.append(str2);
            sb.append(this.semitones);
            nameParts.add(sb.toString());
        }
        if (this.speed != 1.0f) {
            StringBuilder sb2 = new StringBuilder("vel ");
            sb2.append((int) (this.speed * 100));
            sb2.append("%");
            nameParts.add(sb2.toString());
        }
        // Continuing the example, a sanitized base name X becomes "X (sin a y b, tono -2, vel
        // 75%).mp3".
        String fileName = safeName + " (" + CollectionsKt.joinToString(nameParts, ", ", "", "", -1, "...", null) + ").mp3";
        File file = new File(cacheDir, fileName);
        // -y lets FFmpeg overwrite a file left by an earlier export with the same name.
        Collection arguments = CollectionsKt.mutableListOf(new String[]{"-y"});
        // Inputs follow the order of selected, so the n-th -i is stream n in the filter graph
        // below.
        Iterator it4 = selected.iterator();
        while (it4.hasNext()) {
            arguments.addAll(CollectionsKt.listOf(new String[]{"-i", ((File) this.files.get(((Number) it4.next()).intValue())).getPath()}));
        }
        ArrayList volumeFilters = new ArrayList(CollectionsKt.collectionSizeOrDefault(selected, 10));
        Iterator it5 = selected.iterator();
        int position = 0;
        // Filters are labelled by position, not original index. Two tracks at 0.8 and 1.0 give
        // [0:a]volume=0.8000[a0] and [1:a]volume=1.0000[a1].
        while (it5.hasNext()) {
            int nextPosition = position + 1;
            if (position >= 0) {
                int intValue2 = ((Number) it5.next()).intValue();
                Object[] formatArgs = {Float.valueOf(((Number) this.volumes.get(intValue2)).floatValue())};
                volumeFilters.add("[" + position + ":a]volume=" + String.format(Locale.US, "%.4f", Arrays.copyOf(formatArgs, 1)) + "[a" + position + "]");
                position = nextPosition;
            } else {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
        }
        // Feeds every labelled stream into amix, for example [a0][a1]amix=inputs=2:normalize=0;
        // normalize=0 stops amix from rescaling the per-track volumes.
        String mixFilter = CollectionsKt.joinToString(CollectionsKt.getIndices(selected), "", "", "", -1, "...", index -> "[a" + index + "]") + "amix=inputs=" + selected.size() + ":normalize=0";
        String pitchFilters;
        if (this.semitones == 0 && this.speed == 1.0f) {
            pitchFilters = "";
        } else {
            // Pitch shift through the sample rate, then atempo steps (each within 0.5..2.0) to reach the wanted speed.
            double pow = Math.pow(2.0d, this.semitones / 12.0d);
            double d = this.speed / pow;
            int sampleRate = (int) (44100 * pow);
            StringBuilder sb4 = new StringBuilder();
            // Example: -12 semitones at speed 1.5 leaves 3.0, so one atempo=2.0 is added and the
            // final atempo=1.5000 covers the rest.
            while (d < 0.5d) {
                sb4.append(",atempo=0.5");
                d /= 0.5d;
            }
            while (d > 2.0d) {
                sb4.append(",atempo=2.0");
                d /= 2.0d;
            }
            Object[] tempoArgs = {Float.valueOf((float) d)};
            sb4.append(",atempo=" + String.format(Locale.US, "%.4f", Arrays.copyOf(tempoArgs, 1)));
            String sb5 = sb4.toString();
            Intrinsics.checkNotNullExpressionValue(sb5, "toString(...)");
            // The mix is treated as 44100 Hz. asetrate reinterprets it at the new rate to shift
            // pitch, and aresample returns it to 44100 before the tempo steps.
            pitchFilters = ",asetrate=" + sampleRate + ",aresample=44100" + sb5;
        }
        String concat = mixFilter.concat(pitchFilters);
        // The volume filters and the mix chain are joined by semicolons. The chain ends in
        // alimiter at 0.95 so summed tracks cannot clip, and the limited output is encoded as 192
        // kbps MP3.
        arguments.addAll(CollectionsKt.listOf(new String[]{"-filter_complex", CollectionsKt.joinToString(CollectionsKt.plus(volumeFilters, concat + ",alimiter=limit=0.95[out]"), ";", "", "", -1, "...", null), "-map", "[out]", "-c:a", "libmp3lame", "-b:a", "192k", file.getPath()}));
        String[] strArr = (String[]) arguments.toArray(new String[0]);
        FFmpegSession session = new FFmpegSession(strArr);
        // Runs FFmpeg synchronously, so the return code is complete when read.
        FFmpegKitConfig.ffmpegExecute(session);
        ReturnCode returnCode = session.getReturnCode();
        boolean succeeded = returnCode != null && returnCode.getValue() == 0;
        if (!succeeded) {
            String logs = session.getAllLogsAsString();
            Intrinsics.checkNotNullExpressionValue(logs, "getAllLogsAsString(...)");
            int length = logs.length();
            // Logs at most the last 500 characters of FFmpeg output; a shorter log is logged
            // whole.
            int tailLength = 500;
            if (500 > length) {
                tailLength = length;
            }
            String substring = logs.substring(length - tailLength);
            Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
            Log.w("ExportadorPistas", "ffmpeg falló: ".concat(substring));
        }
        if (!succeeded) {
            return null;
        }
        // The file is published only after a successful run.
        return MediaPublisher.publish(context, file, false, "audio/mpeg");
    }
}
