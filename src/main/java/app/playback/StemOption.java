/*
 * Starts stem separation of the song now playing, taking the track from PlaybackManager and the
 * context from the practice sheet builder.
 */
package app.playback;

import android.content.Context;
import android.widget.Toast;

import android.view.View;

import app.model.SearchResult;
import app.ui.fragments.SeparateTrackCallback;

import com.lorvevik.app.separar.SeparadorActivity;

import download.DownloadManager;

import util.PracticeDialogBuilder;

/**
 * Practice sheet "separate" buttons (kind 0: four stems, 1: six). A downloaded song opens
 * SeparadorActivity on its file; a streamed one is downloaded first and then separated.
 */
public final class StemOption implements View.OnClickListener {
    public final PracticeDialogBuilder builder;
    public final int kind;

    public StemOption(PracticeDialogBuilder builder, int kind) {
        this.builder = builder;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        Context context = builder.context;
        SearchResult track = PlaybackManager.getCurrentTrack();
        // With nothing playing, only a hint is shown and the sheet stays open.
        if (track == null) {
            Toast.makeText(context, "No hay ninguna canción sonando", Toast.LENGTH_SHORT).show();
            return;
        }
        // The sheet is dismissed before both the local and the download path.
        builder.dismiss();
        // An empty audio URL falls back to the video URL, so a result with only a clip still
        // works.
        String url = track.audioUrl.length() == 0 ? track.videoUrl : track.audioUrl;
        if (url.startsWith("/") || url.startsWith("file://")) {
            // Kind 1 asks for six stems; any other kind asks for four.
            SeparadorActivity.abrir(context, url, track.title, kind == 1);
            return;
        }
        Toast.makeText(context, "Bajando «" + track.title + "»… luego se separa sola. El avance se ve en Mis pistas.", Toast.LENGTH_LONG).show();
        // The callback gets the kind and title for the separation that runs after the download.
        DownloadManager.enqueue(context, track, new SeparateTrackCallback(context, track, track.title, kind));
    }
}
