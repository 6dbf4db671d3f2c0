/*
 * Plays catalogue items served by YouTubeServer through the same player screen and helpers as
 * PlayerJobsTest. Each test adds entries to the server's catalogue.json and copies or generates
 * media into its folder, opens the item by a watch URL, then checks which file name the current
 * media item points to. Setup and teardown reuse PlayerJobsTest's tone generation and static-state
 * handling, so both classes start and end each test the same way. Ids and file names carry
 * nanoTime so entries added earlier to the same folder do not collide.
 */
package app.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.media3.common.MediaItem;
import app.model.ResultType;
import app.model.SearchResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorvevik.app.R;
import com.lorvevik.app.ui.activities.PlayerActivity;
import com.lorvevik.stubs.YouTubeServer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Catalogue items played through the YouTube stand-in. Their streams are WAV files (PCM needs no
 * codec under Robolectric); video streams are real video-only MP4s, which Robolectric has no decoder
 * for, so their WAV audio partner is what plays; a broken video stream stands for a stream that
 * fails on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class RemotePlaybackTest {
    private YouTubeServer server;

    @Before
    public void setUp() throws Exception {
        server = YouTubeServer.shared();
        // Guarded inside, so calling it before each test makes the tones only once.
        PlayerJobsTest.makeTones();
        // The methods are instance methods, so a throwaway instance is made to call them.
        new PlayerJobsTest().dropPlayerOfEarlierTests();
    }

    @After
    public void releasePlayer() {
        new PlayerJobsTest().releasePlayer();
    }

    /** Adds an item to the stand-in's catalogue; file names are relative to its folder. */
    private String addItem(String title, String kind, String audio, String progressive, String... labelsAndFiles) throws Exception {
        Path folder = server.folder();
        Path file = folder.resolve("catalogue.json");
        // The whole array is read, extended and written back, so items added by earlier calls stay
        // in the catalogue.
        JsonArray all = JsonParser.parseString(Files.readString(file)).getAsJsonArray();
        JsonObject item = new JsonObject();
        // Example: nanoTime 123456789 is "21i3v9" in base 36, padded and cut to eleven characters:
        // "T21i3v9xxxx".
        String id = ("T" + Long.toString(System.nanoTime(), 36) + "xxxxxxxxxx").substring(0, 11);
        item.addProperty("id", id);
        item.addProperty("title", title);
        item.addProperty("artist", "Prueba");
        item.addProperty("kind", kind);
        item.addProperty("seconds", 6);
        item.addProperty("audio", audio);
        // The progressive stream is optional; aFailingVideoStreamSwitchesToTheBackupStream passes
        // the backup tone here.
        if (progressive != null) {
            item.addProperty("progressive", progressive);
        }
        JsonObject video = new JsonObject();
        // Takes label-file pairs, so ("720p", "a.mp4", "480p", "b.mp4") gives
        // {"720p":"a.mp4","480p":"b.mp4"}; an even count is expected.
        for (int i = 0; i < labelsAndFiles.length; i += 2) {
            video.addProperty(labelsAndFiles[i], labelsAndFiles[i + 1]);
        }
        item.add("video", video);
        all.add(item);
        Files.writeString(file, all.toString());
        return id;
    }

    private Path copyTone(int hz) throws Exception {
        Path target = server.folder().resolve("tono-" + hz + "-" + System.nanoTime() + ".wav");
        Files.copy(PlayerJobsTest.tonePath(hz), target);
        return target;
    }

    /** A real (video-only) MP4 in the catalogue folder; with no video decoder here only its audio partner plays. */
    private String videoFile(String label) throws Exception {
        String name = "video-" + label + "-" + System.nanoTime() + ".mp4";
        // ffmpeg's test pattern at 64x36, 10 frames per second for 6 s, H.264 with no audio.
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=64x36:rate=10:duration=6",
                "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", server.folder().resolve(name).toString()).inheritIO().start();
        assertEquals(0, p.waitFor());
        return name;
    }

    private static String playingFile() {
        MediaItem item = PlaybackManager.player.getCurrentMediaItem();
        // Empty when nothing is loaded; the text after the last '/' is the file name, or all of it
        // when there is no '/'.
        String path = item == null ? "" : item.localConfiguration.uri.getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static PlayerActivity open(String id, String title, ResultType type) {
        String watch = "https://www.youtube.com/watch?v=" + id;
        // The watch URL fills both URL fields, so the app has to resolve it through the server.
        SearchResult result = new SearchResult(id, title, "Prueba", type, 6, "", watch, watch, false, "", false, 0xC00);
        return PlayerJobsTest.openQueue(0, result);
    }

    @Test
    public void aCatalogueSongResolvesToItsAudioStreamAndPlays() throws Exception {
        String audio = copyTone(440).getFileName().toString();
        String id = addItem("Canción remota", "song", audio, null);
        open(id, "Canción remota", ResultType.TRACK);
        PlayerJobsTest.play("the resolved stream to play", () -> PlaybackManager.getPosition() > 300);
        assertEquals(audio, playingFile());
    }

    @Test
    public void aFailingVideoStreamSwitchesToTheBackupStream() throws Exception {
        String audio = copyTone(440).getFileName().toString();
        String backup = copyTone(660).getFileName().toString();
        Path broken = server.folder().resolve("roto-" + System.nanoTime() + ".mp4");
        byte[] noise = new byte[64 * 1024];
        // 64 KiB of random bytes from the fixed seed 7, the same on every run, saved as an .mp4
        // that cannot play.
        new Random(7).nextBytes(noise);
        Files.write(broken, noise);
        String id = addItem("Video remoto", "video", audio, backup, "720p", broken.getFileName().toString());
        open(id, "Video remoto", ResultType.VIDEO);
        PlayerJobsTest.play("the backup stream to play", () -> backup.equals(playingFile())
                && PlaybackManager.player.getPlayerError() == null && PlaybackManager.getPosition() > 300);
        // Checked after the switch to the backup stream, alongside no player error.
        assertEquals(0, PlaybackManager.pendingIndex);
    }

    @Test
    public void videoModeSwitchesToTheOfficialClipAndTheQualityDialogToAnotherResolution() throws Exception {
        String song = copyTone(440).getFileName().toString();
        String id = addItem("Faro del puerto", "song", song, null);
        String v720 = videoFile("720p");
        String v480 = videoFile("480p");
        // A second entry with the same title but kind "video", offering 720p and 480p clips, is
        // what video mode should find.
        addItem("Faro del puerto", "video", copyTone(660).getFileName().toString(), null, "720p", v720, "480p", v480);
        PlayerActivity player = open(id, "Faro del puerto", ResultType.TRACK);
        PlayerJobsTest.play("the song to play", () -> song.equals(playingFile()));

        player.findViewById(R.id.videoModeButton).performClick();
        // Video mode must move from the song's file to the 720p clip file.
        PlayerJobsTest.play("the official clip at 720p", () -> v720.equals(playingFile()));
        TextView quality = player.findViewById(R.id.qualityButton);
        assertEquals(View.VISIBLE, quality.getVisibility());
        ShadowLooper.idleMainLooper();
        assertTrue(player.findViewById(R.id.playerView).getWidth() > 0);

        quality.performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 3 in the list is the choice the following wait expects to load the 480p clip.
        choices.performItemClick(null, 3, 3);
        PlayerJobsTest.play("the clip at 480p", () -> v480.equals(playingFile()));
        assertEquals("480p", quality.getText().toString());
    }

    @Test
    public void aPlayingVideoTurnsHidesItsControlsAndGoesPictureInPicture() throws Exception {
        String id = addItem("Video de ensayo", "video", copyTone(550).getFileName().toString(), null, "720p", videoFile("720p"));
        PlayerActivity player = open(id, "Video de ensayo", ResultType.VIDEO);
        // The video repeats to keep playing while the controls' delay runs.
        PlayerJobsTest.repeatOne(player);
        PlayerJobsTest.play("the video to play", PlaybackManager::isPlaying);

        // Here shuffleButton toggles orientation: landscape, then back to portrait.
        player.findViewById(R.id.shuffleButton).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.getRequestedOrientation());
        player.findViewById(R.id.shuffleButton).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());

        // A tap on the video hides the controls, the next shows them until the delay runs out.
        View controls = player.findViewById(R.id.controlsPanel);
        View video = player.findViewById(R.id.playerView);
        video.performClick();
        assertEquals(View.GONE, controls.getVisibility());
        video.performClick();
        assertEquals(View.VISIBLE, controls.getVisibility());
        long shown = SystemClock.uptimeMillis();
        PlayerJobsTest.play("the controls to hide by themselves", () -> controls.getVisibility() == View.GONE);
        // The controls must stay shown at least 3500 ms of fake uptime before hiding on their own.
        assertTrue(SystemClock.uptimeMillis() - shown >= 3500);

        player.findViewById(R.id.moreButton).performClick();
        // moreButton must put the activity in picture-in-picture mode.
        assertTrue(player.isInPictureInPictureMode());
    }
}
