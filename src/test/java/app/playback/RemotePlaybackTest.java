package app.playback;

import static org.junit.Assert.assertEquals;

import androidx.media3.common.MediaItem;
import app.model.ResultType;
import app.model.SearchResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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

/**
 * Catalogue items played through the YouTube stand-in. Their streams are WAV files (PCM needs no
 * codec under Robolectric); a broken video stream stands for a stream that fails on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class RemotePlaybackTest {
    private YouTubeServer server;

    @Before
    public void setUp() throws Exception {
        server = YouTubeServer.shared();
        PlayerJobsTest.makeTones();
        new PlayerJobsTest().dropPlayerOfEarlierTests();
    }

    @After
    public void releasePlayer() {
        new PlayerJobsTest().releasePlayer();
    }

    /** Adds an item to the stand-in's catalogue; file names are relative to its folder. */
    private String addItem(String title, String kind, String audio, String progressive, String video720) throws Exception {
        Path folder = server.folder();
        Path file = folder.resolve("catalogue.json");
        JsonArray all = JsonParser.parseString(Files.readString(file)).getAsJsonArray();
        JsonObject item = new JsonObject();
        String id = ("T" + Long.toString(System.nanoTime(), 36) + "xxxxxxxxxx").substring(0, 11);
        item.addProperty("id", id);
        item.addProperty("title", title);
        item.addProperty("artist", "Prueba");
        item.addProperty("kind", kind);
        item.addProperty("seconds", 6);
        item.addProperty("audio", audio);
        if (progressive != null) {
            item.addProperty("progressive", progressive);
        }
        JsonObject video = new JsonObject();
        if (video720 != null) {
            video.addProperty("720p", video720);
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

    private static String playingFile() {
        MediaItem item = PlaybackManager.player.getCurrentMediaItem();
        String path = item == null ? "" : item.localConfiguration.uri.getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static PlayerActivity open(String id, String title, ResultType type) {
        String watch = "https://www.youtube.com/watch?v=" + id;
        SearchResult result = new SearchResult(id, title, "Prueba", type, 6, "", watch, watch, false, "", false, 0xC00);
        return PlayerJobsTest.openQueue(0, result);
    }

    @Test
    public void aCatalogueSongResolvesToItsAudioStreamAndPlays() throws Exception {
        String audio = copyTone(440).getFileName().toString();
        String id = addItem("Canción remota", "song", audio, null, null);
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
        new Random(7).nextBytes(noise);
        Files.write(broken, noise);
        String id = addItem("Video remoto", "video", audio, backup, broken.getFileName().toString());
        open(id, "Video remoto", ResultType.VIDEO);
        PlayerJobsTest.play("the backup stream to play", () -> backup.equals(playingFile())
                && PlaybackManager.player.getPlayerError() == null && PlaybackManager.getPosition() > 300);
        assertEquals(0, PlaybackManager.pendingIndex);
    }
}
