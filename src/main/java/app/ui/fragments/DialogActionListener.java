/*
 * Handles a press in one of three library dialogs, chosen by mode, which depends on which
 * constructor was used. Mode 0 renames a separated song through SongLibrary. Mode 1 creates a
 * named list through SongLists and may add a song to it. Mode 2 either opens the new-list dialog
 * or adds the song to the tapped list. Each path reads either the typed text or the tapped index,
 * shows a toast when a write reports failure, and reloads the fragment's library, except when it
 * opens the new-list dialog. The constructors differ only in parameter order and in input: an
 * EditText for modes 0 and 1, a List of names for mode 2.
 */
package app.ui.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import app.recording.SeparadorClient;
import app.recording.SeparatedSong;
import app.recording.SongLibrary;
import app.recording.SongLists;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object input;
    public final Context context;
    public final SeparatedSong entry;
    public final LibraryFragment fragment;

    /**
     * Mode 0: input is the EditText with the new title for separatedSong.
     */
    public DialogActionListener(EditText editText, Context context, SeparatedSong separatedSong, LibraryFragment libraryFragment) {
        this.mode = 0;
        this.input = editText;
        this.context = context;
        this.entry = separatedSong;
        this.fragment = libraryFragment;
    }

    /**
     * Mode 1: input is the EditText with the new list name; separatedSong may be null, and then
     * the list is only created.
     */
    public DialogActionListener(EditText editText, Context context, LibraryFragment libraryFragment, SeparatedSong separatedSong) {
        this.mode = 1;
        this.input = editText;
        this.context = context;
        this.fragment = libraryFragment;
        this.entry = separatedSong;
    }

    /**
     * Mode 2: input holds the list names that match the dialog items.
     */
    public DialogActionListener(List list, LibraryFragment libraryFragment, SeparatedSong separatedSong, Context context) {
        this.mode = 2;
        this.input = list;
        this.fragment = libraryFragment;
        this.entry = separatedSong;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        boolean renamed;
        boolean saved;
        Context context = this.context;
        LibraryFragment libraryFragment = this.fragment;
        SeparatedSong separatedSong = this.entry;
        Object obj = this.input;
        switch (this.mode) {
            case 0:
                String newName = StringsKt.trim((CharSequence) ((EditText) obj).getText().toString()).toString();
                // An empty or whitespace-only entry closes the dialog with no change, no toast and
                // no reload.
                if (newName.length() == 0) {
                    return;
                }
                String songId = separatedSong.songId;
                SeparadorClient separadorClient = SeparadorClient.INSTANCE;
                // If this path is not a directory, renamed stays false and the toast is shown.
                File file = SeparadorClient.getSeparationDir(context, songId);
                renamed = false;
                if (file.isDirectory()) {
                    if (StringsKt.isBlank(newName)) {
                        renamed = false;
                    } else {
                        JSONObject info = SongLibrary.readInfo(file);
                        long lastModified;
                        if (info != null) {
                            // Keep the stored date when it is set, else fall back to the folder's time
                            long optLong = info.optLong("fecha", 0L);
                            Long storedDate = optLong;
                            // A stored date of zero or below counts as unset. For example, 0 or -5
                            // falls back to the folder's time, while a positive 42 is kept.
                            if (optLong <= 0L) {
                                storedDate = null;
                            }
                            lastModified = storedDate != null ? storedDate : file.lastModified();
                        } else {
                            lastModified = file.lastModified();
                        }
                        // renamed takes writeInfo's result, so a failed write also shows the
                        // toast.
                        renamed = SongLibrary.writeInfo(file, newName, lastModified);
                    }
                }
                if (!renamed) {
                    libraryFragment.showToast("No se pudo cambiar el nombre.");
                }
                // Reloads after every attempt with a non-empty name, whether it succeeded or
                // failed.
                libraryFragment.reloadLibrary();
                return;
            case 1:
                String typedName = StringsKt.trim((CharSequence) ((EditText) obj).getText().toString()).toString();
                if (typedName.length() == 0) {
                    return;
                }
                // Caps the name at 60 characters: a 75-character name keeps its first 60.
                String listName = StringsKt.take(StringsKt.trim((CharSequence) typedName).toString(), 60);
                Map lists = SongLists.loadLists(context);
                saved = false;
                // A name already present as a key is not written again, so saved stays false.
                if (listName.length() != 0 && !lists.containsKey(listName)) {
                    // Writes the loaded map plus the new name mapped to an empty list; saved takes
                    // the write's result.
                    saved = SongLists.saveLists(context, MapsKt.plus(lists, new Pair(listName, CollectionsKt.emptyList())));
                }
                if (!saved) {
                    libraryFragment.showToast("Ya existe una lista con ese nombre.");
                }
                // Runs whether or not the list was saved, so entering an existing name still adds
                // the song to it. addToList's result is not checked here.
                if (separatedSong != null) {
                    SongLists.addToList(context, listName, separatedSong.songId);
                }
                libraryFragment.reloadLibrary();
                return;
            default:
                // In mode 2, input holds the list names in the order of the dialog items after
                // the first, "+ Nueva lista", which opens the dialog for a new list.
                List list = (List) obj;
                if (i == 0) {
                    libraryFragment.showCreatePlaylistDialog(separatedSong);
                } else {
                    // Item index i maps to list.get(i - 1): tapping item 3 adds the song to
                    // list.get(2). A false result shows a toast, and the library reloads in either
                    // case.
                    if (!SongLists.addToList(context, (String) list.get(i - 1), separatedSong.songId)) {
                        libraryFragment.showToast("No se pudo agregar.");
                    }
                    libraryFragment.reloadLibrary();
                }
                return;
        }
    }
}
