/*
 * Handles dialog button and list clicks for several screens through one class, where the action
 * number picks the branch and target and extra carry the objects that branch casts to. Action 0
 * records admin messages as seen on the main screen. Action 1 applies a chosen video quality in
 * the player, action 2 runs one row of a song's menu in the library, and any other value deletes a
 * playlist. The casts are unchecked, so a mismatched trio of action, target and extra fails with
 * ClassCastException at click time.
 */
package app.playback;

import androidx.appcompat.app.AlertDialog;

import app.account.AdminMessage;
import app.account.MarkMessagesRead;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Toast;

import com.lorvevik.app.separar.SeparadorActivity;
import com.lorvevik.app.ui.activities.MainActivity;
import com.lorvevik.app.ui.activities.PlayerActivity;

import com.lorvevik.app.databinding.ActivityPlayerBinding;

import app.ui.fragments.DialogActionListener;
import app.ui.fragments.LibraryFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import app.model.SearchResult;

import org.json.JSONArray;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;

import app.recording.DialogClickHandler;
import app.recording.SeparatedSong;

import app.recording.SongLists;

import app.youtube.VideoStreamsBundle;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Picks the branch in onClick and must agree with the runtime types of target and extra.
     */
    public final int action;
    /**
     * Per action: 0 has a MainActivity target and a List of AdminMessage as extra; 1 has a String
     * array of quality labels and a PlayerActivity; 2 has a LibraryFragment and a SeparatedSong;
     * any other value has a LibraryFragment and the playlist name.
     */
    public final Object extra;
    public final Object target;

    public DialogClickListener(Object target, int action, Object extra) {
        this.action = action;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        boolean removed = false;
        Object extra = this.extra;
        Object target = this.target;
        switch (this.action) {
            case 0: {
                MainActivity mainActivity = (MainActivity) target;
                List messages = (List) extra;
                // An empty list skips both the saved timestamp and the server call, but the shown
                // flag below is still cleared.
                if (!messages.isEmpty()) {
                    Context context = mainActivity.getApplicationContext();
                    Intrinsics.checkNotNull(context);
                    SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("acuafy_cuenta", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    long since = prefs.getLong("mensajes_desde", 0L);
                    Iterator it = messages.iterator();
                    // This check cannot fail here, because the list was just found non-empty; the
                    // loop after it finds the largest timestamp.
                    if (!it.hasNext()) {
                        throw new NoSuchElementException();
                    }
                    long newest = ((AdminMessage) it.next()).timestamp;
                    while (it.hasNext()) {
                        long timestamp = ((AdminMessage) it.next()).timestamp;
                        if (newest < timestamp) {
                            newest = timestamp;
                        }
                    }
                    // Math.max keeps the stored mark from moving backwards: with 500 stored and
                    // messages at 300 and 400, 500 stays.
                    editor.putLong("mensajes_desde", Math.max(since, newest)).apply();
                    // Without a saved token the messages are marked only on the device; with one,
                    // their ids are gathered into a JSON array for the request.
                    String token = prefs.getString("token", null);
                    if (token != null) {
                        JSONArray ids = new JSONArray();
                        Iterator it2 = messages.iterator();
                        while (it2.hasNext()) {
                            ids.put(((AdminMessage) it2.next()).id);
                        }
                        // Sent in the background; a failed post is only logged.
                        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> {
                            new MarkMessagesRead(token, ids).run();
                            return Unit.INSTANCE;
                        });
                    }
                }
                // Cleared on every path through this branch, whether or not messages were present.
                mainActivity.adminMessagesShown = false;
                return;
            }
            case 1: {
                // which is the index of the chosen list item, so it must index the same array the
                // dialog was built from.
                String quality = ((String[]) target)[which];
                PlayerActivity playerActivity = (PlayerActivity) extra;
                ActivityPlayerBinding playerBinding = playerActivity.binding;
                if (playerBinding != null) {
                    playerBinding.qualityLabel.setText(quality);
                    // The quality is stored and the ready listener is told before any stream work,
                    // so the choice is kept even with no track or in audio mode.
                    PlaybackManager.quality = quality;
                    PlayerCallback readyListener = PlaybackManager.readyListener;
                    if (readyListener != null) {
                        readyListener.invoke(quality);
                    }
                    SearchResult currentTrack = PlaybackManager.getCurrentTrack();
                    if (currentTrack != null && PlaybackManager.isVideoMode()) {
                        // Video URL first, with the audio URL when the video one is empty.
                        String url = currentTrack.videoUrl;
                        if (url.length() == 0) {
                            url = currentTrack.audioUrl;
                        }
                        long position = PlaybackManager.getPosition();
                        if (!url.startsWith("/") && !url.startsWith("file://")) {
                            VideoStreamsBundle videoStreamsBundle = PlaybackManager.currentStream;
                            // A cached stream bundle is reused to switch quality at the saved
                            // position without a new lookup.
                            if (videoStreamsBundle != null) {
                                PlaybackManager.applyVideoStream(videoStreamsBundle, quality, position);
                            } else {
                                // Otherwise the previous load job is cancelled, the state listener
                                // receives true, and a new job resolves the stream for this video
                                // id. Storing it in loadJob lets the next quality change cancel
                                // it.
                                String videoId = PlaybackManager.extractVideoId(url);
                                Job job = PlaybackManager.loadJob;
                                if (job != null) {
                                    job.cancel(null);
                                }
                                PlayerCallback stateListener = PlaybackManager.stateListener;
                                if (stateListener != null) {
                                    stateListener.invoke(Boolean.TRUE);
                                }
                                PlaybackManager.loadJob = BuildersKt.launch(PlaybackManager.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SwitchResolution(quality, position, videoId));
                            }
                        }
                    }
                    // The toast shows for every choice, including local files and audio mode.
                    Toast.makeText(playerActivity, "Calidad: ".concat(quality), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Reached only when the player's binding is unset.
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            case 2: {
                SeparatedSong separatedSong = (SeparatedSong) extra;
                LibraryFragment libraryFragment = (LibraryFragment) target;
                String id = separatedSong.songId;
                String titulo = separatedSong.title;
                // Menu rows: 0 opens the separation screen, 1 renames, 2 adds to a playlist, 3
                // asks before deleting, and 4 removes the song from the current playlist. Any
                // other index does nothing.
                if (which != 0) {
                    if (which != 1) {
                        if (which != 2) {
                            if (which != 3) {
                                if (which == 4) {
                                    // Row 4 needs a playlist filter; with none set the click does
                                    // nothing.
                                    String playlist = libraryFragment.currentFilter;
                                    if (playlist != null) {
                                        Context requireContext = libraryFragment.requireContext();
                                        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext(...)");
                                        Map playlists = SongLists.loadLists(requireContext);
                                        List songs = (List) playlists.get(playlist);
                                        if (songs != null) {
                                            // minus drops the first occurrence of the id from a
                                            // copy of the list, and MapsKt.plus puts that copy
                                            // under the same name in a new map, leaving the loaded
                                            // map as it was.
                                            List remaining = CollectionsKt.minus(songs, id);
                                            removed = SongLists.saveLists(requireContext, MapsKt.plus(playlists, new Pair(playlist, remaining)));
                                        }
                                        // removed stays false when the playlist is missing from
                                        // storage or saveLists returns false; both cases show the
                                        // same toast.
                                        if (!removed) {
                                            libraryFragment.showToast("No se pudo quitar.");
                                        }
                                        // Reloaded after success or failure, so the list shows
                                        // what storage now holds.
                                        libraryFragment.reloadLibrary();
                                    }
                                }
                                return;
                            }
                            Context requireContext2 = libraryFragment.requireContext();
                            Intrinsics.checkNotNullExpressionValue(requireContext2, "requireContext(...)");
                            // The positive button passes the actual deletion to DialogClickHandler
                            // with code 5.
                            new AlertDialog.Builder(requireContext2).setTitle("¿Borrar «" + titulo + "» para siempre?")
                                    .setMessage("Se borra del teléfono y del servidor: pistas, acordes, letra, voces y tus tomas. No se puede deshacer. La canción descargada (el MP3) no se toca; podrás separarla otra vez.")
                                    .setPositiveButton("Borrar para siempre", new DialogClickHandler(requireContext2, libraryFragment, separatedSong, 5)).setNegativeButton("Cancelar", null).show();
                            return;
                        }
                        Context requireContext3 = libraryFragment.requireContext();
                        Intrinsics.checkNotNullExpressionValue(requireContext3, "requireContext(...)");
                        // Playlist names in the map's key order; with none yet, the user goes
                        // straight to creating one.
                        List names = CollectionsKt.toList(SongLists.loadLists(requireContext3).keySet());
                        if (names.isEmpty()) {
                            libraryFragment.showCreatePlaylistDialog(separatedSong);
                            return;
                        }
                        // The new-list entry is prepended, so item 0 is that entry and item n is
                        // names at index n−1.
                        new AlertDialog.Builder(requireContext3).setTitle("Agregar «" + titulo + "» a…")
                                .setItems((CharSequence[]) CollectionsKt.plus(Collections.singletonList("+ Nueva lista"), names).toArray(new String[0]),
                                        new DialogActionListener(names, libraryFragment, separatedSong, requireContext3)).show();
                        return;
                    }
                    Context requireContext4 = libraryFragment.requireContext();
                    Intrinsics.checkNotNullExpressionValue(requireContext4, "requireContext(...)");
                    // The field starts with the current title and the cursor after its last
                    // character.
                    EditText editText = new EditText(requireContext4);
                    editText.setText(titulo);
                    editText.setSelection(editText.getText().length());
                    editText.setSingleLine(true);
                    new AlertDialog.Builder(requireContext4).setTitle("Cambiar nombre").setView(editText)
                            .setPositiveButton("Guardar", new DialogActionListener(editText, requireContext4, separatedSong, libraryFragment)).setNegativeButton("Cancelar", null).show();
                    return;
                }
                // Row 0 opens the separation screen for this song's id and title.
                Context ctx = libraryFragment.requireContext();
                Intrinsics.checkNotNullExpressionValue(ctx, "requireContext(...)");
                SeparadorActivity.open(ctx, id, titulo);
                return;
            }
            default: {
                LibraryFragment libraryFragment2 = (LibraryFragment) target;
                Context requireContext5 = libraryFragment2.requireContext();
                Intrinsics.checkNotNullExpressionValue(requireContext5, "requireContext(...)");
                String playlist = (String) extra;
                Map playlists = SongLists.loadLists(requireContext5);
                // A copy is edited so the loaded map stays unchanged; removing a name that is not
                // there leaves the contents the same.
                LinkedHashMap copy = new LinkedHashMap<>(playlists);
                Map remaining = copy;
                remaining.remove(playlist);
                // Sizes 0 and 1 are turned into the empty and singleton map types; larger copies
                // are saved as the LinkedHashMap, which keeps insertion order.
                int size = remaining.size();
                if (size != 0) {
                    if (size == 1) {
                        remaining = Collections.singletonMap(copy.keySet().iterator().next(), copy.values().iterator().next());
                    }
                } else {
                    remaining = Collections.emptyMap();
                }
                SongLists.saveLists(requireContext5, remaining);
                // currentFilter becomes null only when it is the deleted name. Row
                // 4 of case 2 then does nothing.
                if (Intrinsics.areEqual(libraryFragment2.currentFilter, playlist)) {
                    libraryFragment2.currentFilter = null;
                }
                libraryFragment2.reloadLibrary();
                return;
            }
        }
    }
}
