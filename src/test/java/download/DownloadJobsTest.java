/*
 * Drives the Downloads tab and the Search tab's download buttons on a signed-in main screen, using
 * the in-process account server, the catalogue server and the machine's own ffmpeg and ffprobe.
 * Each test inserts rows straight into the downloads database and writes real media files into a
 * descargas folder, then clicks rows or buttons and polls with Wait.until until the database or
 * the views reach the expected state, because loading, downloading and converting finish after the
 * click returns. The overloaded row helpers differ in role: one inserts a database row, the other
 * lays out a RecyclerView and returns an item view.
 */
package download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.model.MediaType;
import app.playback.PlaybackManager;
import app.ui.fragments.DownloadsFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lorvevik.app.R;
import com.lorvevik.app.Wait;
import com.lorvevik.app.ui.activities.MainActivity;
import com.lorvevik.app.ui.activities.MainScreenJobsTest;
import com.lorvevik.app.ui.activities.PlayerActivity;
import com.lorvevik.stubs.AccountServer;
import com.lorvevik.stubs.YouTubeServer;
import db.downloads.DownloadEntity;
import db.downloads.DownloadsDatabase;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import repository.DownloadRepository;

/** The Downloads tab and the downloads started from the Search tab. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
    private Application app;
    private DownloadRepository dao;
    private File dir;

    @Before
    public void setUp() throws Exception {
        // The first call starts the account server and sets the acuafy.api system property, so it
        // runs before any activity can reach the server.
        AccountServer.shared();
        app = RuntimeEnvironment.getApplication();
        // Each test gets the database of its own application.
        DownloadsDatabase.instance = null;
        // Clearing instance first makes the cache open a database for this test's application, so
        // rows left by an earlier test are not seen.
        dao = DownloadsDatabase.cache.getInstance(app).dao;
        // mkdirs leaves an existing folder as it is, so a rerun in the same files folder does not
        // fail here.
        dir = new File(app.getFilesDir(), "descargas");
        dir.mkdirs();
    }

    /** A tone of four seconds made by ffmpeg, in the container the name's extension says. */
    public static File media(File dir, String name, String... codec) throws Exception {
        // The lavfi sine source generates the tone, so no input file is needed.
        List<String> args = new ArrayList<>(List.of("-f", "lavfi", "-i", "sine=frequency=440:duration=4"));
        // Given codec arguments replace the AAC default wholly, so a caller may also pass a
        // container such as -f wav.
        args.addAll(codec.length > 0 ? List.of(codec) : List.of("-c:a", "aac", "-b:a", "192k"));
        // -y lets ffmpeg overwrite a file of the same name instead of stopping to ask.
        args.addAll(List.of("-y", new File(dir, name).getAbsolutePath()));
        run("ffmpeg", args);
        return new File(dir, name);
    }

    /** Runs ffmpeg or ffprobe quietly; returns what it printed. */
    static String run(String tool, List<String> args) throws Exception {
        // -loglevel error limits the output to errors, so on success out holds only the data the
        // tool prints, such as ffprobe's CSV lines.
        List<String> cmd = new ArrayList<>(List.of(tool, "-hide_banner", "-loglevel", "error"));
        cmd.addAll(args);
        // Merging stderr into stdout gives one stream to read; reading it to the end before
        // waiting keeps the child from blocking on a full pipe.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        // Fails the test, with the tool's output as the message, unless the process ends within 60
        // seconds with exit code 0.
        assertTrue(out, p.waitFor(60, TimeUnit.SECONDS) && p.exitValue() == 0);
        return out;
    }

    /** The codec names of a media file's streams, one a line (ffprobe). */
    static String codecs(String path) throws Exception {
        // csv=p=0 prints each stream's codec name without a section prefix, so a muxed MP4 gives
        // h264 and aac on two lines, which callers split on white space.
        return run("ffprobe", List.of("-show_entries", "stream=codec_name", "-of", "csv=p=0", path)).trim();
    }


    /**
     * Selects the Downloads item in the bottom navigation, then idles the main looper so the
     * fragment transaction has run before the fragment is looked up in the modo_inline container.
     */
    private DownloadsFragment openDownloadsTab(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.bottomNav)).setSelectedItemId(R.id.nav_downloads);
        shadowOf(Looper.getMainLooper()).idle();
        return (DownloadsFragment) main.getSupportFragmentManager().findFragmentById(R.id.modo_inline);
    }

    /** The row view of the given list at the given position, laid out. */
    public static View row(RecyclerView list, int position) {
        // The list is measured and laid out at 720 by 2000 pixels so it binds view holders;
        // without a layout findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private DownloadEntity row(String id, String type, String original, String mp3, String status, int progress, long at) {
        DownloadEntity e = new DownloadEntity(id, "Tema " + id, "Autor", type, "https://x/" + id, original, mp3, status, progress, at);
        dao.insert(e);
        return e;
    }

    /**
     * Covers the recovery of interrupted rows at start, the periodic refresh, the audio and video
     * tabs with their empty text, and a tap on the account label.
     */
    @Test
    public void tabsSwitchListsProgressRefreshesAndStuckRowsEndInError() throws Exception {
        row("listo", "AUDIO", media(dir, "listo.m4a").getAbsolutePath(), null, "READY", 100, 3000L);
        // atascado claims to be downloading but its id is not in activeIds, so the recovery is
        // expected to turn it into ERROR.
        row("atascado", "AUDIO", "", null, "DOWNLOADING", 30, 2000L);
        row("en-curso", "AUDIO", "", null, "DOWNLOADING", 10, 1000L);
        // Cut off while converting, but its MP3 was already written next to the original.
        File mp3 = media(dir, "cortado.mp3", "-c:a", "libmp3lame", "-b:a", "192k");
        // The .m4a named here is never created; only the MP3 beside it exists, and the wait below
        // expects the row to become READY with that MP3's path.
        row("cortado", "AUDIO", new File(dir, "cortado.m4a").getAbsolutePath(), null, "CONVERTING", 100, 500L);
        // A download running in this process is left alone by the recovery.
        DownloadManager.activeIds.add("en-curso");

        MainActivity main = MainScreenJobsTest.signedInMain();
        // The recovery runs after the main screen starts, so the test polls for both rows instead
        // of checking once.
        Wait.until("the stuck rows to be marked", () -> "ERROR".equals(dao.findById("atascado").status) && "READY".equals(dao.findById("cortado").status));
        assertEquals(mp3.getAbsolutePath(), dao.findById("cortado").mp3Path);
        DownloadsFragment downloads = openDownloadsTab(main);
        RecyclerView audio = downloads.binding.audioList;
        RecyclerView video = downloads.binding.videoList;
        TextView empty = downloads.binding.emptyText;
        // Four rows are listed; position 1 is atascado at 2000, shown with the error text.
        Wait.until("the audio rows", () -> audio.getAdapter().getItemCount() == 4);
        assertEquals("Error al descargar", text(row(audio, 1), R.id.tvStatus));
        // en-curso is still DOWNLOADING because its id was in activeIds when the recovery ran.
        assertEquals("DOWNLOADING", dao.findById("en-curso").status);
        assertEquals(View.GONE, empty.getVisibility());

        // Progress written by the download shows at the next refresh.
        dao.update(DownloadEntity.copy(dao.findById("en-curso"), null, null, null, null, 55, 767));
        // Advancing the main looper's clock by 1.3 seconds lets a timed refresh run, which the
        // test expects to read the new progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        // en-curso sits at position 2, after listo at 3000 and atascado at 2000.
        Wait.until("the refreshed progress", () -> "Descargando… 55%".equals(text(row(audio, 2), R.id.tvStatus)));

        // Tab 1 is the video list, empty at this point, so the empty text must show with its video
        // wording while the audio list hides.
        downloads.binding.tabLayout.getTabAt(1).select();
        Wait.until("the empty video text", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals("No hay videos descargados todavía", empty.getText().toString());
        assertEquals(View.GONE, audio.getVisibility());
        assertEquals(View.VISIBLE, video.getVisibility());

        // A video row inserted while the tab is open is expected to appear after the next timed
        // refresh and to hide the empty text.
        row("clip", "VIDEO", media(dir, "clip.mp4").getAbsolutePath(), null, "READY", 100, 4000L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        Wait.until("the video row", () -> video.getAdapter().getItemCount() == 1 && empty.getVisibility() == View.GONE);
        downloads.binding.tabLayout.getTabAt(0).select();
        assertEquals(View.VISIBLE, audio.getVisibility());
        // A tap on the account label only tells how to log out.
        downloads.binding.logoutView.performClick();
        // The tap only shows a hint toast, and switching back to tab 0 keeps the video list
        // hidden.
        assertEquals("Mantén presionado para cerrar sesión", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, video.getVisibility());
        // activeIds is static, so the id is taken out to keep it from counting as running in later
        // tests of this process.
        DownloadManager.activeIds.remove("en-curso");
    }

    /**
     * Of three audio rows only a and b are READY with a file; b has only an MP3, roto is ERROR
     * with no file.
     */
    @Test
    public void tappingAReadyRowPlaysTheReadyRows() throws Exception {
        row("a", "AUDIO", media(dir, "a.m4a").getAbsolutePath(), null, "READY", 100, 3000L);
        row("roto", "AUDIO", "", null, "ERROR", 0, 2000L);
        File b = media(dir, "b.mp3", "-c:a", "libmp3lame");
        row("b", "AUDIO", "", b.getAbsolutePath(), "READY", 100, 1000L);

        MainActivity main = MainScreenJobsTest.signedInMain();
        RecyclerView audio = openDownloadsTab(main).binding.audioList;
        Wait.until("the rows", () -> audio.getAdapter().getItemCount() == 3);
        // Tapping b at position 2 must build a playlist of the two READY rows, skipping roto, with
        // b at index 1 and its MP3 as the audio URL.
        row(audio, 2).performClick();

        assertEquals(2, PlaybackManager.playlist.size());
        assertEquals(1, PlaybackManager.currentIndex);
        assertEquals(b.getAbsolutePath(), PlaybackManager.playlist.get(1).audioUrl);
        // The tap also starts PlayerActivity, read back from the shadow's queue of started
        // activities.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());

        // A row that can't be played only says so.
        row(audio, 1).performClick();
        // roto at position 1 starts no playback and only shows this toast.
        assertEquals("El archivo no está disponible. Puedes eliminarlo y descargarlo de nuevo.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVideoRowPlaysItsVideoAfterItsMp3WasMade() throws Exception {
        File mp4 = media(dir, "clip.mp4");
        File mp3 = media(dir, "clip.mp3", "-c:a", "libmp3lame");
        // The row holds both an MP4 original and an MP3, and a tap must still give the MP4 as the
        // video URL.
        row("clip", "VIDEO", mp4.getAbsolutePath(), mp3.getAbsolutePath(), "READY", 100, 1000L);

        DownloadsFragment downloads = openDownloadsTab(MainScreenJobsTest.signedInMain());
        downloads.binding.tabLayout.getTabAt(1).select();
        RecyclerView video = downloads.binding.videoList;
        Wait.until("the video row", () -> video.getAdapter().getItemCount() == 1);
        row(video, 0).performClick();

        assertEquals(mp4.getAbsolutePath(), PlaybackManager.playlist.get(0).videoUrl);
    }

    @Test
    public void deleteRemovesTheRowAndItsFiles() throws Exception {
        File original = media(dir, "borrar.m4a");
        File mp3 = media(dir, "borrar.mp3", "-c:a", "libmp3lame");
        // A READY row whose original and MP3 both exist, so deleting it has two files to remove.
        row("borrar", "AUDIO", original.getAbsolutePath(), mp3.getAbsolutePath(), "READY", 100, 1000L);

        RecyclerView audio = openDownloadsTab(MainScreenJobsTest.signedInMain()).binding.audioList;
        Wait.until("the row", () -> audio.getAdapter().getItemCount() == 1);
        row(audio, 0).findViewById(R.id.btnDelete).performClick();

        // Deletion is polled because the row and the adapter count change only after the click
        // returns.
        Wait.until("the row to go", () -> dao.findById("borrar") == null && audio.getAdapter().getItemCount() == 0);
        assertFalse(original.exists());
        assertFalse(mp3.exists());
    }

    @Test
    public void theConvertButtonOfAnM4aRowMakesTheMp3() throws Exception {
        File original = media(dir, "convertir.m4a");
        // A READY audio row with an .m4a original and no MP3, which is expected to make the main
        // action button visible.
        row("convertir", "AUDIO", original.getAbsolutePath(), null, "READY", 100, 1000L);

        RecyclerView audio = openDownloadsTab(MainScreenJobsTest.signedInMain()).binding.audioList;
        Wait.until("the row", () -> audio.getAdapter().getItemCount() == 1);
        View button = row(audio, 0).findViewById(R.id.btnActionMain);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();

        // A non-null mp3Path marks the end of the background conversion.
        Wait.until("the MP3", () -> dao.findById("convertir").mp3Path != null);
        DownloadEntity done = dao.findById("convertir");
        assertEquals("READY", done.status);
        // Over 50000 bytes rules out an empty or cut-short output for the four-second tone.
        assertTrue(new File(done.mp3Path).length() > 50000);
        assertEquals(original.getAbsolutePath(), done.originalPath);
        // The toast names the public music path that MediaPublisher reports, and the row's badge
        // then reads MP3.
        Wait.until("the toast", () -> ("✓ MP3 guardado en " + MediaPublisher.getAppMusicPath()).equals(ShadowToast.getTextOfLatestToast()));
        Wait.until("the MP3 badge", () -> "MP3".equals(text(row(audio, 0), R.id.tvQualityBadge)));
    }

    /** A catalogue item of the YouTube stand-in with an audio and a 720p video stream. */
    private static YouTubeServer.Item catalogueItem(String title) throws Exception {
        // Items go into the shared catalogue folder, so each test uses its own title to find its
        // own result.
        return YouTubeServer.addItem(YouTubeServer.shared().folder(), title, "Banda Prueba", "song", false, "720p");
    }

    /** Searches the Search tab (songs) and returns the first result row. */
    private static View searchRow(MainActivity main, String query) {
        // Idling first lets the main screen finish pending work before the query is typed and the
        // search is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) main.findViewById(R.id.etQuery)).setText(query);
        main.findViewById(R.id.btnSearch).performClick();
        RecyclerView results = main.findViewById(R.id.rvResultados);
        // The adapter may still be null right after the click, so both null and an empty list keep
        // the wait going.
        Wait.until("the search results", () -> results.getAdapter() != null && results.getAdapter().getItemCount() > 0);
        View row = row(results, 0);
        // Compares only the query's first word with the start of the first result's title, e.g.
        // Cancion for Cancion Mp3 Prueba; the query must contain a space, since indexOf would give
        // -1 and substring would throw.
        assertEquals(query.substring(0, query.indexOf(' ')), text(row, R.id.tvTitle).substring(0, query.indexOf(' ')));
        return row;
    }

    /**
     * Polls all rows until one whose title contains title has the given status; the one-element
     * array carries the match out of the lambda, and with several matches the last in getAll's
     * order is kept.
     */
    private DownloadEntity waitForRow(String title, String status) {
        DownloadEntity[] found = new DownloadEntity[1];
        Wait.until("a " + status + " row of " + title, () -> {
            for (DownloadEntity e : dao.getAll()) {
                if (e.title.contains(title) && e.status.equals(status)) found[0] = e;
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void theMp3ButtonOfASearchResultDownloadsAnMp3() throws Exception {
        catalogueItem("Cancion Mp3 Prueba");
        MainActivity main = MainScreenJobsTest.signedInMain();
        // btnAction1 of the result starts the MP3 download, confirmed at once by the toast.
        searchRow(main, "Cancion Mp3 Prueba").findViewById(R.id.btnAction1).performClick();
        assertEquals("Descargando MP3: Cancion Mp3 Prueba", ShadowToast.getTextOfLatestToast());

        DownloadEntity done = waitForRow("Cancion Mp3 Prueba", "READY");
        assertEquals("AUDIO", done.type);
        assertEquals(100, done.progress);
        assertTrue(new File(done.mp3Path).length() > 50000);
        // ffprobe must report a single mp3 stream, so the file is really encoded as MP3 and not
        // merely named so.
        assertEquals("mp3", codecs(done.mp3Path));
        Wait.until("the toast", () -> ("✓ MP3 guardado en " + MediaPublisher.getAppMusicPath()).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The video button of the first result of query, then quality in the quality dialog. */
    private static void downloadVideo(MainActivity main, String query, String quality) {
        // btnAction2 of the result opens the quality dialog.
        searchRow(main, query).findViewById(R.id.btnAction2).performClick();
        Wait.until("the quality dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ListView qualities = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Positions follow the dialog's order, so 720p clicks item 1 and 360p item 3; a quality
        // outside the list would give -1.
        int i = List.of("1080p", "720p", "480p", "360p").indexOf(quality);
        // performItemClick takes the item's view, built from the dialog's own adapter, plus the
        // position and the id, here both i.
        qualities.performItemClick(qualities.getAdapter().getView(i, null, qualities), i, i);
        assertEquals("Descargando video en " + quality + "...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVideoAt720pMuxesVideoAndAudio() throws Exception {
        catalogueItem("Video Mux Prueba");
        MainActivity main = MainScreenJobsTest.signedInMain();
        downloadVideo(main, "Video Mux Prueba", "720p");

        DownloadEntity done = waitForRow("Video Mux Prueba", "READY");
        // The chosen quality is added to the stored title in brackets and appears in the file
        // path.
        assertEquals("Video Mux Prueba [720p]", done.title);
        assertEquals("VIDEO", done.type);
        assertTrue(done.originalPath.contains("720p"));
        // The stored file must hold an H.264 video stream followed by an AAC audio stream.
        assertEquals(List.of("h264", "aac"), List.of(codecs(done.originalPath).split("\\s+")));
    }

    @Test
    public void aVideoAt360pIsTheProgressiveStream() throws Exception {
        YouTubeServer.addItem(YouTubeServer.shared().folder(), "Clip Progresivo Prueba", "Banda Prueba", "video", true, "720p");
        MainActivity main = MainScreenJobsTest.signedInMain();
        main.findViewById(R.id.btnSources).performClick();
        downloadVideo(main, "Clip Progresivo Prueba", "360p");

        DownloadEntity done = waitForRow("Clip Progresivo Prueba", "READY");
        assertEquals("Clip Progresivo Prueba [360p]", done.title);
        // The 360p file must still carry both an H.264 and an AAC stream.
        assertEquals(List.of("h264", "aac"), List.of(codecs(done.originalPath).split("\\s+")));
    }

    @Test
    public void aFailingStreamEndsTheRowInError() throws Exception {
        YouTubeServer.Item item = catalogueItem("Corte Prueba");
        // The stream breaks off after a few bytes.
        java.nio.file.Files.write(YouTubeServer.shared().folder().resolve(item.audio), new byte[1000]);
        MainActivity main = MainScreenJobsTest.signedInMain();
        searchRow(main, "Corte Prueba").findViewById(R.id.btnAction1).performClick();

        // A failed download leaves originalPath empty and mp3Path null.
        DownloadEntity failed = waitForRow("Corte Prueba", "ERROR");
        assertEquals("", failed.originalPath);
        assertNull(failed.mp3Path);
        Wait.until("the toast", () -> "Error al descargar audio".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aFailedMuxFallsBackAndLeavesNoTemporaryFiles() throws Exception {
        YouTubeServer.Item item = catalogueItem("Mezcla Rota Prueba");
        // An audio stream in a codec the MP4 container can't take, so the mux fails.
        media(YouTubeServer.shared().folder().toFile(), item.audio, "-c:a", "pcm_alaw", "-f", "wav");
        MainActivity main = MainScreenJobsTest.signedInMain();
        downloadVideo(main, "Mezcla Rota Prueba", "720p");

        DownloadEntity done = waitForRow("Mezcla Rota Prueba", "READY");
        // The progressive stream took the mux's place and was published to Movies/ACUAFY, so the
        // private folder keeps nothing.
        assertTrue(done.originalPath, done.originalPath.contains("/Movies/ACUAFY/") && new File(done.originalPath).length() > 50000);
        File videos = DownloadUtils.INSTANCE.getDownloadDirectory(app, MediaType.VIDEO);
        // The app's private video download folder must hold no file at all after the fallback.
        assertEquals(List.of(), List.of(videos.list()));
    }
}
