package app.ui.fragments;

import android.content.Context;
import android.widget.Toast;

import app.model.SearchResult;
import app.recording.SeparationManager;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.File;

/**
 * Invoked with the downloaded file location, or with null when the download failed.
 */
public final class SeparateTrackCallback implements Function1 {
    public final Context context;
    public final String outputName;
    public final int stemMode;
    public final SearchResult track;

    public SeparateTrackCallback(Context context, SearchResult track, String outputName, int stemMode) {
        this.context = context;
        this.track = track;
        this.outputName = outputName;
        this.stemMode = stemMode;
    }

    @Override
    public final Object invoke(Object obj) {
        String archive = (String) obj;
        Context ctx = this.context;
        // On failure, only a long toast naming the track is shown and no separation starts.
        if (archive == null) {
            Toast.makeText(ctx, "No se pudo bajar «" + this.track.title + "», así que no se separó.", 1).show();
        } else {
            Intrinsics.checkNotNull(ctx);
            SeparationManager.INSTANCE.obtainSeparation(ctx, new File(StringsKt.removePrefix(archive, "file://")), this.outputName, this.stemMode == 1, true);
        }
        return Unit.INSTANCE;
    }
}
