/*
 * Serves as the click listener for several dialogs, with kind picking the branch and the three
 * Object fields holding whatever that branch casts them to. Most branches read the dialog's which
 * index, and several take a snapshot of state on the main thread before launching a coroutine in
 * an activity, fragment-view or download-manager scope that does the real work. Kind 3 builds a
 * follow-up name prompt whose own handler is a new kind 2 instance, so adding to a new playlist
 * passes through two dialogs.
 */
package app.recording;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;

import com.google.android.material.button.MaterialButton;
import com.lorvevik.app.separar.SeparadorActivity;
import com.lorvevik.app.ui.activities.PlayerActivity;

import app.model.SearchResult;
import app.playback.AddToPlaylistTaskKt;
import app.playback.SongAddToPlaylist;
import app.ui.fragments.LibraryFragment;
import app.ui.fragments.DeleteSongCoroutineKt;
import app.ui.fragments.SeparateTrackCallback;
import audio.AudioEqualizerManager;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import download.DownloadManager;
import download.VideoDownloadJob;
import db.downloads.DownloadsDatabase;
import db.downloads.PlaylistEntity;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Dialog button handler; {@code kind} selects which dialog it serves. */
public final class DialogClickHandler implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick: values 0 to 6 each have their own case, and any other value
     * takes the video-quality branch.
     */
    public final int kind;
    /**
     * Meaning depends on kind: a MaterialButton for kind 0, a MultiTrackPlayer for kind 1, an
     * EditText for kind 2, a PlayerActivity for kind 3, a Context for kinds 4 to 6 and a String
     * array of options otherwise.
     */
    public final java.lang.Object target;
    /**
     * Holds the song id String for kind 0, the track list for kind 1, a SearchResult for kind 2
     * and the default branch, the playlist list for kind 3, the path for kind 4 and a
     * SeparatedSong for kind 5.
     */
    public final java.lang.Object payload;
    public final java.lang.Object owner;

    /**
     * Argument order differs from field order: target, then owner, then payload, so callers pass
     * them in that sequence.
     */
    public DialogClickHandler(java.lang.Object target, java.lang.Object owner, java.lang.Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.owner = owner;
        this.payload = payload;
    }

    /**
     * Always kind 4; path is stored as payload and title as owner.
     */
    public DialogClickHandler(Context context, String path, String title) {
        this.kind = 4;
        this.target = context;
        this.payload = path;
        this.owner = title;
    }

    /**
     * Always kind 1; the player is stored as target, the activity as owner and the track list as
     * payload.
     */
    public DialogClickHandler(SeparadorActivity separadorActivity, MultiTrackPlayer multiTrackPlayer, List list) {
        this.kind = 1;
        this.owner = separadorActivity;
        this.target = multiTrackPlayer;
        this.payload = list;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        // Copied into locals so the lambdas below capture these values instead of this.
        Object owner = this.owner;
        Object payload = this.payload;
        Object target = this.target;
        switch (this.kind) {
            case 0:
                MaterialButton materialButton = (MaterialButton) target;
                // The button is disabled before the task starts so it cannot be tapped again while
                // the delete runs, and the task receives the button as well.
                materialButton.setEnabled(false);
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope((SeparadorActivity) owner), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> DeleteSongTaskKt.deleteSongTask((SeparadorActivity) owner, (String) payload, materialButton, c));
                break;
            case 1:
                // first option exports the current mix, the second each track on its own
                boolean exportMix = which == 0;
                SeparadorActivity separadorActivity = (SeparadorActivity) owner;
                List list = (List) payload;
                MultiTrackPlayer multiTrackPlayer = (MultiTrackPlayer) target;
                // Builds one gain per track from the player's current solo, mute and volume state,
                // so the export matches what is heard. For example, with three tracks at volumes
                // 0.8, 0.5 and 1.0, a solo on track 1 gives 0, 0.5, 0, while no solo and track 2
                // muted gives 0.8, 0.5, 0.
                ArrayList volumes = new ArrayList();
                int size = list.size();
                for (int track = 0; track < size; track++) {
                    // a soloed track silences the others; otherwise muted tracks are silent
                    Integer solo = multiTrackPlayer.soloTrack;
                    volumes.add(Float.valueOf((solo != null ? solo.intValue() == track : !multiTrackPlayer.muted[track]) ? multiTrackPlayer.volumes[track] : 0.0f));
                }
                // Pitch shift and tempo are copied into locals here, so the export uses the values
                // at the moment of the tap even if the player changes while it runs.
                int semitones = multiTrackPlayer.semitones;
                float tempo = multiTrackPlayer.tempo;
                Toast.makeText(separadorActivity, "Exportando…", Toast.LENGTH_SHORT).show();
                // Runs in the activity's lifecycle scope, so the export coroutine is cancelled if
                // the activity is destroyed.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(separadorActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> ExportTracksTaskKt.exportTracksTask(exportMix, separadorActivity, list, volumes, semitones, tempo, c));
                break;
            case 2:
                // The typed name is trimmed first, and a blank name does nothing, so the dialog
                // just closes.
                String name = StringsKt.trim((CharSequence) ((EditText) target).getText().toString()).toString();
                if (name.length() > 0) {
                    BuildersKt.launch(((PlayerActivity) owner).activityScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SongAddToPlaylist((PlayerActivity) owner, name, (SearchResult) payload, DownloadsDatabase.cache.getInstance((Context) owner)));
                }
                break;
            case 3:
                SearchResult searchResult = (SearchResult) owner;
                PlayerActivity playerActivity = (PlayerActivity) target;
                // Item 0 opens a name prompt whose handler is kind 2, with the EditText as target
                // and the search result as payload.
                if (which == 0) {
                    EditText editText = new EditText(playerActivity);
                    editText.setHint("Nombre de la playlist...");
                    // -1 and -7829368 are the packed ARGB values of Color.WHITE and Color.GRAY.
                    editText.setTextColor(-1);
                    editText.setHintTextColor(-7829368);
                    new AlertDialog.Builder(playerActivity).setTitle("Nueva Playlist").setView(editText).setPositiveButton("Crear y Añadir", new DialogClickHandler(editText, playerActivity, searchResult, 2)).setNegativeButton("Cancelar", (DialogInterface.OnClickListener) null).show();
                } else {
                    // item 0 is "new playlist", the existing playlists follow
                    PlaylistEntity playlistEntity = (PlaylistEntity) ((List) payload).get(which - 1);
                    // For example, which 3 picks the third stored playlist, index 2, and its id
                    // and name go to the add task.
                    String playlistId = playlistEntity.id;
                    String playlistName = playlistEntity.name;
                    BuildersKt.launch(playerActivity.activityScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> AddToPlaylistTaskKt.addToPlaylistTask(playerActivity, playlistName, DownloadsDatabase.cache.getInstance(playerActivity), playlistId, searchResult, c));
                }
                break;
            case 4:
                // which 1 is passed as true to the opener, and any other index passes false.
                SeparadorActivity.abrir((Context) target, (String) this.payload, (String) owner, which == 1);
                break;
            case 5:
                // The application context is handed to the delete, and the coroutine runs in the
                // fragment's view lifecycle scope, so it is cancelled when that view is destroyed.
                Context applicationContext = ((Context) target).getApplicationContext();
                LibraryFragment libraryFragment = (LibraryFragment) owner;
                LifecycleOwner viewLifecycleOwner = libraryFragment.getViewLifecycleOwner();
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(viewLifecycleOwner), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> DeleteSongCoroutineKt.deleteSong(libraryFragment, applicationContext, (SeparatedSong) payload, libraryFragment, c));
                break;
            case 6:
                SearchResult searchResult2 = (SearchResult) owner;
                // Tells the user the download has started and that separation follows. The dialog
                // index is then passed on to the callback given to enqueue.
                StringBuilder message = new StringBuilder("Bajando «");
                message.append(searchResult2.title);
                message.append("»… luego se separa sola. Puedes seguir usando ACUAFY; el avance se ve en Mis pistas.");
                Context context = (Context) target;
                Toast.makeText(context, message.toString(), Toast.LENGTH_LONG).show();
                DownloadManager.enqueue(context, searchResult2, new SeparateTrackCallback(context, searchResult2, (String) payload, which));
                break;
            default:
                // which indexes the option array shown in the dialog, and the chosen entry is passed
                // to the job.
                String quality = ((String[]) target)[which];
                Context context2 = (Context) owner;
                Toast.makeText(context2, "Descargando video en " + quality + "...", Toast.LENGTH_SHORT).show();
                SearchResult searchResult3 = (SearchResult) payload;
                Context applicationContext2 = context2.getApplicationContext();
                // Each video download gets a fresh random id, and it is added to activeIds before
                // the job is launched, so it is already present when the job starts.
                String jobId = UUID.randomUUID().toString();
                DownloadsDatabase database = DownloadsDatabase.cache.getInstance(applicationContext2);
                String url = searchResult3.videoUrl;
                // An empty videoUrl falls back to the result's id as the download source.
                String source = url.length() == 0 ? searchResult3.id : url;
                DownloadManager.activeIds.add(jobId);
                BuildersKt.launch(DownloadManager.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> new VideoDownloadJob(jobId, searchResult3, source, database, applicationContext2, quality).invoke(c));
                break;
        }
    }
}
