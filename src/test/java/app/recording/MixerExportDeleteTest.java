/*
 * Robolectric tests that drive SeparadorActivity's mixer panel through exporting to the device
 * media library, permanent deletion while the SeparationServer is reachable, the later retry of a
 * deletion left in por_borrar.txt, and the return from MainActivity's player bar to the same
 * running MultiTrackPlayer. SeparationJobsTest's helpers are reused, partly through an instance
 * whose setUp is called by hand and partly through its static methods. Stems come either from
 * SeparationJobsTest.storedStems, which writes them with ffmpeg, or from a real separation run
 * against the shared server. Each test starts with MixerHolder released, so no mixer kept from an
 * earlier test is picked up.
 */
package app.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.lorvevik.app.R;
import com.lorvevik.app.Wait;
import com.lorvevik.app.separar.SeparadorActivity;
import com.lorvevik.app.ui.activities.MainActivity;
import com.lorvevik.app.ui.activities.MainScreenJobsTest;
import com.lorvevik.stubs.SeparationServer;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Export, delete with the server up and its pending retry, and the mini bar's way back to the mix. */
@RunWith(RobolectricTestRunner.class)
public class MixerExportDeleteTest {
    /**
     * A plain instance that JUnit does not run, so its setUp has to be called from this class's
     * setUp; storedStems reads the Application field that this setUp fills in.
     */
    private final SeparationJobsTest base = new SeparationJobsTest();
    private final Application app = RuntimeEnvironment.getApplication();
    private SeparationServer server;

    @Before
    public void setUp() throws Exception {
        base.setUp();
        server = SeparationServer.shared();
        // MixerHolder keeps a mixer alive across screens, as the mini-bar test shows, so without
        // this release a mixer from a previous test could be handed to openStored.
        MixerHolder.INSTANCE.release();
    }

    /** The export dialog's item, then the toast that ends the export. */
    private static String export(SeparadorActivity screen, int item) {
        // Opens the export list, clicks entry item (0 gives the mix and 1 the separate tracks in
        // the first test), then waits up to 60 s until the latest toast is no longer the progress
        // text; that final toast is returned.
        SeparationJobsTest.withText(screen.mixerPanel, "Exportar a Música / compartir").performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(item);
        SeparationJobsTest.until("the export", 60000, () -> !"Exportando…".equals(ShadowToast.getTextOfLatestToast()));
        return ShadowToast.getTextOfLatestToast();
    }

    /** Display name -> file of each audio entry the device library has in Music/ACUAFY. */
    private Map<String, String> music() {
        // A TreeMap keeps the names sorted, and a repeated display name keeps only the last file
        // seen.
        Map<String, String> out = new TreeMap<>();
        // The projection order fixes the column indices: 0 is the display name, 1 the file path
        // and 2 the relative path that the prefix filter checks.
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.getContentUri("external_primary"),
                new String[] {"_display_name", "_data", "relative_path"}, null, null, null)) {
            while (c.moveToNext()) if (c.getString(2).startsWith("Music/ACUAFY")) out.put(c.getString(0), c.getString(1));
        }
        return out;
    }

    /** A song the stand-in has separated, fetched into separadas/<id>/ by the app. */
    private String separated(String title) throws Exception {
        // A fresh two-second song, so its hash and therefore its id differ from any earlier run
        // and the server really separates it.
        File file = SeparationJobsTest.song(2);
        kotlinx.coroutines.Deferred<SeparationOutcome> run = SeparationManager.INSTANCE.obtainSeparation(app, file, title, false, false);
        // obtainSeparation returns a Deferred; the test polls isCompleted for up to 45 s rather
        // than awaiting it from Java.
        SeparationJobsTest.until("the separation", 45000, run::isCompleted);
        // The id is the first 32 hex characters of the file's SHA-256, the same key the app uses
        // for separadas/<id>/.
        String id = SeparationJobsTest.sha32(file);
        assertEquals("listo", server.estado(id));
        return id;
    }

    @Test
    public void theMixAndTheSeparateTracksAreExportedToMusic() throws Exception {
        String id = "abababababababababababababababab";
        // Four 6-second stems plus their analysis and lyrics JSON, written straight to disk with
        // no server involved.
        base.storedStems(id);
        SeparadorActivity screen = SeparationJobsTest.openStored(id, "Exportada");
        // The voice muted: the mix leaves it out and says so in its name.
        SeparationJobsTest.stemRow(screen, 0).getChildAt(1).performClick();
        // Row 0 is the voice stem and child 1 of its controls is the mute button, so the mix
        // exported here leaves the voice out.
        assertEquals("Mezcla guardada en Música/ACUAFY", export(screen, 0));
        assertEquals("Las 4 pistas quedaron en Música/ACUAFY", export(screen, 1));

        Map<String, String> music = music();
        // Exactly five files are expected: the mix, named with its muted part, and one file per
        // stem; any extra file under that folder fails the equality.
        assertEquals(Set.of("Exportada (sin voz).mp3", "Exportada - Voz.mp3", "Exportada - Batería.mp3", "Exportada - Bajo.mp3", "Exportada - Otros.mp3"),
                music.keySet());
        // ffprobe prints "codec,sample rate" for the stream and then the duration on its own line,
        // so a split on whitespace gives probe[0] = "mp3,44100" and probe[1] = about "6.0" for
        // 6-second stems, which the 0.2 s tolerance allows.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_name,sample_rate:format=duration", "-of", "csv=p=0",
                music.get("Exportada (sin voz).mp3")).redirectErrorStream(true).start();
        String[] probe = new String(p.getInputStream().readAllBytes()).trim().split("\\s+");
        assertEquals("mp3,44100", probe[0]);
        assertEquals(6.0, Double.parseDouble(probe[1]), 0.2);
    }

    @Test
    public void aSongDeletedWithTheServerUpLeavesThePhoneTheListsAndTheServer() throws Exception {
        String id = separated("Adiós");
        // The app's folder for this song; it must exist before the delete, otherwise the later
        // assertFalse would prove nothing.
        File dir = new File(app.getFilesDir(), "separadas/" + id);
        assertTrue(new File(dir, "voz.mp3").isFile());
        // The song is put in a list so the delete also has to clean SongLists, and the list itself
        // must survive as empty.
        SongLists.addToList(app, "Ensayo", id);
        SeparadorActivity screen = SeparationJobsTest.openStored(id, "Adiós");
        SeparationJobsTest.withText(screen.mixerPanel, "Borrar canción para siempre").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The activity finishes once the deletion is over, so waiting for isFinishing orders every
        // check below after it.
        Wait.until("the screen to close", screen::isFinishing);

        assertFalse(dir.exists());
        assertTrue(SongLibrary.listSongs(app).stream().noneMatch(s -> s.songId.equals(id)));
        assertEquals(Collections.emptyList(), SongLists.loadLists(app).get("Ensayo"));
        // A null status means the server no longer knows the id, and the missing por_borrar.txt
        // shows that nothing was left for a retry.
        assertNull(server.estado(id));
        assertFalse(new File(app.getFilesDir(), "separadas/por_borrar.txt").exists());
        assertEquals(PermanentDeletion.resultMessage(DeleteStatus.BORRADA, "Adiós"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePendingServerDeleteIsRetriedWhenTheLibraryOpens() throws Exception {
        String id = separated("Pendiente");
        // What a delete with the server down leaves behind: the id waiting in por_borrar.txt.
        File pending = new File(app.getFilesDir(), "separadas/por_borrar.txt");
        // One id per line, ending with a newline, as a failed server delete would leave it.
        Files.writeString(pending.toPath(), id + "\n");

        MainActivity main = MainScreenJobsTest.signedInMain();
        // Opening the library tab is what triggers the retry; the file disappears once the pending
        // delete has gone through.
        main.findViewById(R.id.nav_library).performClick();
        Wait.until("the retry", () -> !pending.exists());
        assertNull(server.estado(id));
    }

    @Test
    public void theMiniBarTakesBackToTheSameMixStillPlaying() throws Exception {
        String id = "bcbcbcbcbcbcbcbcbcbcbcbcbcbcbcbc";
        base.storedStems(id);
        ActivityController<SeparadorActivity> first = Robolectric.buildActivity(SeparadorActivity.class,
                SeparadorActivity.buildNewSongIntent(app, id, "Sigue sonando")).setup();
        SeparationJobsTest.withText(first.get().mixerPanel, "Reproducir").performClick();
        MultiTrackPlayer mix = first.get().mixer;
        // The activity is destroyed while the mixer keeps playing; the held reference lets the
        // test compare it with what the next screen gets.
        first.pause().stop().destroy();

        MainActivity main = MainScreenJobsTest.signedInMain();
        TextView title = main.findViewById(R.id.titleView);
        // The player bar shows the song's title only once it has found the still-playing mixer.
        Wait.until("the mix in the bar", () -> "Sigue sonando".contentEquals(title.getText()));
        main.findViewById(R.id.playerBar).performClick();
        // The bar's click only records an intent; the test builds the next SeparadorActivity from
        // that intent to see which mixer it attaches to.
        SeparadorActivity again = Robolectric.buildActivity(SeparadorActivity.class, MainScreenJobsTest.nextScreen(main)).setup().get();
        assertSame(mix, again.mixer);
        assertTrue(mix.isPlaying());
        assertEquals(View.VISIBLE, again.mixerPanel.getVisibility());
        // withText fails if no view reads "Pausa", so this checks that the play button reflects
        // the mixer already playing.
        SeparationJobsTest.withText(again.mixerPanel, "Pausa");
    }
}
