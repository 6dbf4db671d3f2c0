package app.playback2;

import G3.a0_2;

import account.AccountService;
import account.AdminMessage;
import account.MarkMessagesRead;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Toast;

import audio.AudioEqualizerManager;

import com.lorvevik.app.separar.SeparadorActivity;
import com.lorvevik.app.ui.activities.MainActivity;
import com.lorvevik.app.ui.activities.PlayerActivity;

import databinding.ActivityPlayerBinding;

import app.ui.fragments.DialogActionListener;
import app.ui.fragments.LibraryFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import app.model.SearchResult;

import org.json.JSONArray;

import app.playback.PlaybackManager;
import app.playback.SwitchResolution;

import app.recording.DialogClickHandler;
import app.recording.SeparatedSong;

import storage.CloseUtil;

import app.youtube.VideoStreamsBundle;

/**
 * Dispatches on action. target and extra have a different type for each case and are cast
 * unchecked, so a mismatched pair throws ClassCastException.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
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
            // Case 0: the admin messages dialog was dismissed. Record the newest timestamp seen
            // and report the ids.
            case 0: {
                int tab = MainActivity.defaultTab;
                Set keys = AccountService.keys;
                MainActivity mainActivity = (MainActivity) target;
                List messages = (List) extra;
                // An empty list skips prefs and the network, but adminMessagesShown is still
                // cleared.
                if (!messages.isEmpty()) {
                    Context context = mainActivity.getApplicationContext();
                    y3.g_2.b(context);
                    SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("acuafy_cuenta", 0);
                    SharedPreferences.Editor editor = prefs.edit();
                    long since = prefs.getLong("mensajes_desde", 0L);
                    Iterator it = messages.iterator();
                    // The list is non-empty here, so this throw cannot be reached.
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
                    // max keeps the stored mark from moving back. With 1000 stored and newest 800,
                    // it stays 1000.
                    editor.putLong("mensajes_desde", Math.max(since, newest)).apply();
                    // Without a saved token the local mark still advances, but no ids are sent.
                    String token = prefs.getString("token", null);
                    if (token != null) {
                        JSONArray ids = new JSONArray();
                        Iterator it2 = messages.iterator();
                        while (it2.hasNext()) {
                            ids.put(((AdminMessage) it2.next()).id);
                        }
                        G3.v_2.j(AccountService.scope, null, new MarkMessagesRead(token, ids, null), 3);
                    }
                }
                mainActivity.adminMessagesShown = false;
                return;
            }
            case 1: {
                int value = PlayerActivity.DEFAULT_VALUE;
                // Case 1: target holds the quality labels, and which indexes into them.
                String quality = ((String[]) target)[which];
                PlayerActivity playerActivity = (PlayerActivity) extra;
                ActivityPlayerBinding playerBinding = playerActivity.binding;
                if (playerBinding != null) {
                    playerBinding.qualityLabel.setText(quality);
                    m3.e_2 holder = PlaybackManager.dataSourceHolder;
                    // Quality is stored and passed to readyListener before any stream switch, so a
                    // null binding is the only early exit.
                    PlaybackManager.quality = quality;
                    ProgressListener readyListener = PlaybackManager.readyListener;
                    if (readyListener != null) {
                        readyListener.accept(quality);
                    }
                    SearchResult currentTrack = PlaybackManager.getCurrentTrack();
                    // Only video mode reloads a stream. Otherwise just the label, stored quality
                    // and toast change.
                    if (currentTrack != null && PlaybackManager.isVideoMode()) {
                        String url = currentTrack.videoUrl;
                        if (url.length() == 0) {
                            url = currentTrack.audioUrl;
                        }
                        // The current position is captured so the new stream resumes from the same
                        // point.
                        long position = PlaybackManager.getPosition();
                        if (!F3.o_2.X(url, "/") && !url.startsWith("file://")) {
                            VideoStreamsBundle videoStreamsBundle = PlaybackManager.currentStream;
                            if (videoStreamsBundle != null) {
                                // Already-fetched streams are reused. Otherwise the video id is
                                // extracted and fetched again.
                                PlaybackManager.applyVideoStream(videoStreamsBundle, quality, position);
                            } else {
                                String videoId = PlaybackManager.extractVideoId(url);
                                a0_2 job = PlaybackManager.loadJob;
                                if (job != null) {
                                    job.b(null);
                                }
                                ProgressListener stateListener = PlaybackManager.stateListener;
                                if (stateListener != null) {
                                    stateListener.accept(Boolean.TRUE);
                                }
                                // The new job is kept in loadJob so the next quality change can
                                // reach it.
                                PlaybackManager.loadJob = G3.v_2.j(PlaybackManager.scope, null, new SwitchResolution(quality, position, videoId, null), 3);
                            }
                        }
                    }
                    // Toast length 0 is LENGTH_SHORT.
                    Toast.makeText(playerActivity, "Calidad: ".concat(quality), 0).show();
                    return;
                }
                y3.g_2.g("binding");
                throw null;
            }
            // Case 2, song menu rows: 0 opens it, 1 renames, 2 adds to a playlist, 3 deletes
            // permanently, 4 removes it from the selected playlist. Any other index does nothing.
            case 2: {
                SeparatedSong separatedSong = (SeparatedSong) extra;
                LibraryFragment libraryFragment = (LibraryFragment) target;
                String id = separatedSong.id;
                String titulo = separatedSong.title;
                if (which != 0) {
                    if (which != 1) {
                        if (which != 2) {
                            if (which != 3) {
                                if (which == 4) {
                                    String playlist = libraryFragment.selectedPlaylist;
                                    // Row 4 does nothing while no playlist is selected.
                                    if (playlist != null) {
                                        Context requireContext = libraryFragment.requireContext();
                                        y3.g_2.d(requireContext, "requireContext(...)");
                                        Map playlists = CloseUtil.loadPlaylists(requireContext);
                                        List songs = (List) playlists.get(playlist);
                                        if (songs != null) {
                                            ArrayList remaining = n3.f_2.h0(id, songs);
                                            removed = CloseUtil.savePlaylists(requireContext, n3.r_2.U(playlists, new m3.b_2(playlist, remaining)));
                                        }
                                        // removed stays false when the selected playlist is absent
                                        // from storage, so that case also shows the failure toast.
                                        if (!removed) {
                                            libraryFragment.showToast("No se pudo quitar.");
                                        }
                                        // The list reloads whether or not the removal was saved.
                                        libraryFragment.loadVersionInfo();
                                    }
                                }
                                return;
                            }
                            Context requireContext2 = libraryFragment.requireContext();
                            y3.g_2.d(requireContext2, "requireContext(...)");
                            new j.f_2(requireContext2).setTitle("¿Borrar «" + titulo + "» para siempre?")
                                    .b("Se borra del teléfono y del servidor: pistas, acordes, letra, voces y tus tomas. No se puede deshacer. La canción descargada (el MP3) no se toca; podrás separarla otra vez.")
                                    .e("Borrar para siempre", new DialogClickHandler(requireContext2, libraryFragment, separatedSong, 5)).c("Cancelar").f();
                            return;
                        }
                        Context requireContext3 = libraryFragment.requireContext();
                        y3.g_2.d(requireContext3, "requireContext(...)");
                        List names = n3.f_2.m0(CloseUtil.loadPlaylists(requireContext3).keySet());
                        // With no playlists, the create dialog opens directly instead of a picker
                        // with only the new-list entry.
                        if (names.isEmpty()) {
                            libraryFragment.showCreatePlaylistDialog(separatedSong);
                            return;
                        }
                        new j.f_2(requireContext3).setTitle("Agregar «" + titulo + "» a…")
                                .a((CharSequence[]) n3.f_2.i0("+ Nueva lista", names).toArray(new String[0]),
                                        new DialogActionListener(names, libraryFragment, separatedSong, requireContext3)).f();
                        return;
                    }
                    Context requireContext4 = libraryFragment.requireContext();
                    y3.g_2.d(requireContext4, "requireContext(...)");
                    EditText editText = new EditText(requireContext4);
                    editText.setText(titulo);
                    // Places the cursor after the prefilled title.
                    editText.setSelection(editText.getText().length());
                    editText.setSingleLine(true);
                    new j.f_2(requireContext4).setTitle("Cambiar nombre").setView(editText)
                            .e("Guardar", new DialogActionListener(editText, requireContext4, separatedSong, libraryFragment)).c("Cancelar").f();
                    return;
                }
                Object companion = SeparadorActivity.Companion;
                Context ctx = libraryFragment.requireContext();
                y3.g_2.d(ctx, "requireContext(...)");
                AudioEqualizerManager.open(ctx, id, titulo);
                return;
            }
            default: {
                // Default: deletes the playlist named by extra. A name not in storage still
                // rewrites the storage.
                LibraryFragment libraryFragment2 = (LibraryFragment) target;
                Context requireContext5 = libraryFragment2.requireContext();
                y3.g_2.d(requireContext5, "requireContext(...)");
                String playlist = (String) extra;
                Map playlists = CloseUtil.loadPlaylists(requireContext5);
                // Entries are removed from a copy, so the loaded map is left untouched.
                LinkedHashMap copy = new LinkedHashMap<>(playlists);
                Map remaining = copy;
                remaining.remove(playlist);
                int size = remaining.size();
                if (size != 0) {
                    if (size == 1) {
                        remaining = n3.r_2.W(copy);
                    }
                } else {
                    remaining = n3.o_2.n;
                }
                CloseUtil.savePlaylists(requireContext5, remaining);
                // selectedPlaylist becomes null only when a holds for it and the deleted name. Row
                // 4 of case 2 then does nothing.
                if (y3.g_2.a(libraryFragment2.selectedPlaylist, playlist)) {
                    libraryFragment2.selectedPlaylist = null;
                }
                libraryFragment2.loadVersionInfo();
                return;
            }
        }
    }
}
