/*
 * Robolectric tests of the Library tab. Each separated song is stored as four stem files, plus an
 * optional info file, under files/separadas/<id>. The tab is opened from a signed-in
 * `MainActivity`, and the tests drive the list chips, song rows, long-press menus and text
 * dialogs. They check the titles on screen against what `SongLibrary` and `SongLists` store. The
 * helpers read views by position: a row is a `LinearLayout` whose second child holds the title
 * `TextView` first, and each chip is a `TextView` in `filaListas`. Conditions are polled through
 * `Wait.until` rather than checked once.
 */
package app.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.account.AccountRepository;
import app.recording.SongLibrary;
import app.recording.SeparationManager;
import app.recording.SongLists;
import app.recording.SuccessResult;
import com.lorvevik.app.R;
import com.lorvevik.app.Wait;
import com.lorvevik.app.ui.activities.MainActivity;
import com.lorvevik.app.ui.activities.MainScreenJobsTest;
import com.lorvevik.stubs.SeparationServer;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by `openLibrary`; the mixer check reads the next started screen from it.
     */
    private MainActivity main;

    /** A stored separation: the four stems made with ffmpeg in separadas/<id>/, and its info file. */
    private File storeSong(String id, String title, long date) throws Exception {
        File dir = new File(app.getFilesDir(), "separadas/" + id);
        dir.mkdirs();
        // A single generated tone file is copied under each of the four stem names.
        File tone = MainScreenJobsTest.tone(Files.createTempDirectory("pistas").toFile(), "tono.mp3", 440);
        for (String stem : Arrays.asList("voz", "bateria", "bajo", "otros")) Files.copy(tone.toPath(), new File(dir, stem + ".mp3").toPath());
        // A null title skips the info file, leaving the title to come from elsewhere.
        if (title != null) assertTrue(SongLibrary.writeInfo(dir, title, date));
        return dir;
    }

    private LibraryFragment openLibrary() throws Exception {
        main = MainScreenJobsTest.signedInMain();
        main.findViewById(R.id.nav_library).performClick();
        Wait.until("the library tab", () -> main.getSupportFragmentManager().findFragmentById(R.id.modo_inline) instanceof LibraryFragment);
        return (LibraryFragment) main.getSupportFragmentManager().findFragmentById(R.id.modo_inline);
    }

    private static List<String> titles(LibraryFragment f) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < f.lista.getChildCount(); i++) {
            View row = f.lista.getChildAt(i);
            // Only `LinearLayout` children count as song rows; other children of the list are
            // skipped.
            if (row instanceof LinearLayout) out.add(((TextView) ((LinearLayout) ((LinearLayout) row).getChildAt(1)).getChildAt(0)).getText().toString());
        }
        return out;
    }

    private static List<String> chips(LibraryFragment f) {
        List<String> out = new ArrayList<>();
        // Every child of `filaListas` is cast to `TextView`, so any other child view would throw
        // `ClassCastException`.
        for (int i = 0; i < f.filaListas.getChildCount(); i++) out.add(((TextView) f.filaListas.getChildAt(i)).getText().toString());
        return out;
    }

    private static View chip(LibraryFragment f, String text) {
        for (int i = 0; i < f.filaListas.getChildCount(); i++) {
            if (((TextView) f.filaListas.getChildAt(i)).getText().toString().equals(text)) return f.filaListas.getChildAt(i);
        }
        // The failure message lists the chips that were present.
        throw new AssertionError("no chip " + text + " in " + chips(f));
    }

    private static View row(LibraryFragment f, String title) {
        // When no row has the title, `indexOf` gives -1 and `getChildAt` returns null.
        return f.lista.getChildAt(titles(f).indexOf(title));
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Types into the dialog's text field and presses its positive button. */
    private static void answer(String text) {
        AlertDialog d = dialog();
        // The dialog's views are searched depth-first and the first `EditText` found is used.
        EditText input = (EditText) findEditText(d.getWindow().getDecorView());
        input.setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Recurses through every `ViewGroup` and returns null when the tree holds no `EditText`.
     */
    private static View findEditText(View v) {
        if (v instanceof EditText) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = findEditText(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void pick(int item) {
        // Positions are zero-based, so `pick(2)` is the third entry.
        shadowOf(dialog().getListView()).performItemClick(item);
    }

    private static void until(String what, LibraryFragment f, java.util.function.Predicate<LibraryFragment> condition) {
        Wait.until(what, () -> condition.test(f));
    }

    /** Uploads a song to the separation stand-in as the app does, with its title; returns its id. */
    private String uploadToSeparator(String title) throws Exception {
        File song = MainScreenJobsTest.tone(Files.createTempDirectory("subida").toFile(), "cancion.mp3", 330);
        // The server base URL comes from the "acuafy.separador" system property.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("acuafy.separador") + "/api/acuafy/separar").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + AccountRepository.getToken(app));
        c.setRequestProperty("X-Extension", "mp3");
        // The title travels URL-encoded in a header, so "Desde el servidor" is sent as
        // "Desde+el+servidor".
        c.setRequestProperty("X-Titulo", java.net.URLEncoder.encode(title, "UTF-8"));
        c.getOutputStream().write(Files.readAllBytes(song.toPath()));
        // The song id is read from the "id" field of the JSON response.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getString("id");
    }

    @Test
    public void libraryListsSongsAndTheirLists() throws Exception {
        SeparationServer.shared();
        storeSong("a1", "Primera", 1000L);
        storeSong("b2", "Segunda", 2000L);
        LibraryFragment f = openLibrary();
        // A song stored without a title gets the one the separation server keeps for it.
        String id = uploadToSeparator("Desde el servidor");
        // The folder is stored under the server's id with no info file.
        storeSong(id, null, 0L);
        until("the chips", f, x -> chips(x).contains("Todas"));
        chip(f, "Todas").performClick();
        until("the songs", f, x -> titles(x).size() == 3);
        // The server-titled song is listed first, then Segunda (2000) ahead of Primera (1000).
        assertEquals(Arrays.asList("Desde el servidor", "Segunda", "Primera"), titles(f));
        assertTrue(f.tvResumen.getText().toString().startsWith("3 canción(es)"));
        // The title obtained from the server is written into that song's info file.
        assertEquals("Desde el servidor", SongLibrary.readInfo(new File(app.getFilesDir(), "separadas/" + id)).getString("titulo"));

        // A row opens its stems in the mixer.
        row(f, "Segunda").performClick();
        // The click must have started the mixer screen, with the row's id and title as extras.
        android.content.Intent mixer = com.lorvevik.app.ui.activities.MainScreenJobsTest.nextScreen(main);
        assertEquals(com.lorvevik.app.separar.SeparadorActivity.class.getName(), mixer.getComponent().getClassName());
        assertEquals("b2", mixer.getStringExtra("id"));
        assertEquals("Segunda", mixer.getStringExtra("titulo"));

        // A list is created from "+ Lista", a song added to it from its row, then shown alone.
        chip(f, "+ Lista").performClick();
        answer("Ensayo");
        // A new list shows its song count in the chip, starting at (0).
        until("the new list", f, x -> chips(x).contains("Ensayo (0)"));
        row(f, "Primera").performLongClick();
        // The third menu option adds the song to a list; because a list already exists, a chooser
        // opens, and its second entry is taken.
        pick(2);
        pick(1);
        until("the song in the list", f, x -> chips(x).contains("Ensayo (1)"));
        chip(f, "Ensayo (1)").performClick();
        until("the filtered list", f, x -> titles(x).equals(Collections.singletonList("Primera")));

        // A song is renamed from its row's menu.
        row(f, "Primera").performLongClick();
        // The second menu option renames the song.
        pick(1);
        answer("Primera (en vivo)");
        until("the new name", f, x -> titles(x).contains("Primera (en vivo)"));
        assertEquals("Primera (en vivo)", SongLibrary.readInfo(new File(app.getFilesDir(), "separadas/a1")).getString("titulo"));
        // Renaming rewrites the title but keeps the stored date of 1000.
        assertEquals(1000L, SongLibrary.readInfo(new File(app.getFilesDir(), "separadas/a1")).getLong("fecha"));

        // Removed from the list shown (the fifth option), then the list itself deleted.
        row(f, "Primera (en vivo)").performLongClick();
        pick(4);
        // With its only song removed, the filtered list shows the empty summary.
        until("the empty list", f, x -> "Lista vacía".contentEquals(x.tvResumen.getText()));
        chip(f, "Ensayo (0)").performLongClick();
        // Long-pressing a list chip asks for confirmation before the list is deleted.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the list is gone, only the fixed chips remain and all three songs are listed again.
        until("the list gone", f, x -> chips(x).equals(Arrays.asList("Todas", "+ Lista")) && titles(x).size() == 3);
        assertTrue(SongLists.loadLists(app).isEmpty());
    }

    @Test
    public void aLongListNameIsSavedAndFilledUnderTheSameName() throws Exception {
        storeSong("c3", "Tercera", 3000L);
        LibraryFragment f = openLibrary();
        until("the song", f, x -> titles(x).equals(Collections.singletonList("Tercera")));
        String longName = "Repertorio completo para el concierto de fin de año en la plaza mayor";
        row(f, "Tercera").performLongClick();
        // With no list stored, the add-to-list option goes straight to the new-list dialog.
        pick(2);
        // With no list yet the new-list dialog opens at once.
        answer(longName);
        // The name is 69 characters and is saved cut to 60, ending in "la pl".
        String saved = longName.substring(0, 60);
        until("the list with the song", f, x -> chips(x).contains(saved + " (1)"));
        assertEquals(Collections.singletonList("c3"), SongLists.loadLists(app).get(saved));
        // A single stored list means no second list was made under the full name.
        assertEquals(1, SongLists.loadLists(app).size());
    }

    private static String inProgress(LibraryFragment f) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < f.processingContainer.getChildCount(); i++) {
            View v = f.processingContainer.getChildAt(i);
            // Each entry is either a `TextView` or a `LinearLayout` whose first child is the text;
            // entries are joined with newlines, and the result is empty when nothing is in
            // progress.
            out.append(v instanceof TextView ? ((TextView) v).getText() : ((TextView) ((LinearLayout) v).getChildAt(0)).getText()).append('\n');
        }
        return out.toString();
    }

    @Test
    public void aSeparationInProgressIsShownUntilItJoinsTheLibrary() throws Exception {
        SeparationServer.shared();
        LibraryFragment f = openLibrary();
        File song = MainScreenJobsTest.tone(Files.createTempDirectory("cancion").toFile(), "rio.mp3", 500);
        kotlinx.coroutines.Deferred<?> run = SeparationManager.INSTANCE.obtainSeparation(app, song, "Río Abajo", false, true);
        // The in-progress entry is marked with a "⏳ " prefix before the song title.
        until("the separation in progress", f, x -> inProgress(x).contains("⏳ Río Abajo"));
        Wait.until("the separation to end", () -> run.isCompleted());
        // On failure, the assertion message is the result's string form.
        assertTrue(String.valueOf(run.getCompleted()), run.getCompleted() instanceof SuccessResult);
        // The in-progress entry is removed and the song then appears in the library.
        until("the new song in the library", f, x -> inProgress(x).isEmpty() && titles(x).size() == 1);
    }
}
