/*
 * Coroutine body that copies each separated track into the cache, named after the song and the
 * track's label, and publishes each copy as audio/mpeg. It runs without suspending and returns,
 * boxed as an Integer, how many publishes gave a non-null result.
 */
package app.recording;

import kotlin.ResultKt;

import android.content.Context;

import download.MediaPublisher;

import kotlinx.coroutines.CoroutineScope;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.io.FilesKt;

import kotlin.jvm.functions.Function2;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ExportTracksJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String baseName;
    public final Context context;
    public final List files;

    public ExportTracksJob(List files, Context context, String baseName, Continuation continuation) {
        super(2, continuation);
        this.files = files;
        this.context = context;
        this.baseName = baseName;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ExportTracksJob) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ExportTracksJob(this.files, this.context, this.baseName, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        int published = 0;
        List files = this.files;
        if (files == null || !files.isEmpty()) {
            Iterator iterator = files.iterator();
            while (iterator.hasNext()) {
                File file = (File) iterator.next();
                // The label comes from TRACK_LABELS keyed by the file's base name, falling back to
                // that base name.
                String label = (String) ((Map) FileNames.TRACK_LABELS).get(FilesKt.getNameWithoutExtension(file));
                if (label == null) {
                    label = FilesKt.getNameWithoutExtension(file);
                }
                // Example: sanitized base name X and label L give "X - L.mp3"; copyTo overwrites
                // any existing copy.
                File file2 = new File(this.context.getCacheDir(), FileNames.sanitizeFileName(this.baseName) + " - " + label + ".mp3");
                FilesKt.copyTo(file, file2, true, 8192);
                // Only successful publishes are counted; a failed one leaves its copy in the cache
                // and the loop moves on.
                if (MediaPublisher.publish(this.context, file2, false, "audio/mpeg") != null && ((published = published + 1) < 0)) {
                    throw new ArithmeticException("Count overflow has happened.");
                }
            }
        }
        // An empty list yields 0.
        return new Integer(published);
    }
}
