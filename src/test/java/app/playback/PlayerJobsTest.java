/*
 * Tests PlaybackManager and PlayerActivity on WAV tones made by ffmpeg: queue navigation and
 * wrap-around, repeat, favourites, playlist creation, restored audio effects, the practice sheet's
 * speed, pitch and A-B loop, notification actions, the visualizer and screen recreation. The state
 * lives in static fields of PlaybackManager, PlaybackRate and AudioEqualizerManager, so @Before
 * lets go of it without releasing and @After releases it and sets back each field touched. The
 * static helpers are also called by RemotePlaybackTest. play is the main wait: it steps the main
 * looper 10 ms at a time with short real sleeps so the player's thread keeps up, and fails after
 * 60 s.
 */
package app.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.support.v4.media.session.PlayerLauncher;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.ui.PlayerView;
import app.model.ResultType;
import app.model.SearchResult;
import audio.AudioEqualizerManager;
import com.lorvevik.app.R;
import com.lorvevik.app.player.MusicPlaybackService;
import com.lorvevik.app.ui.activities.MainActivity;
import com.lorvevik.app.ui.activities.MainScreenJobsTest;
import com.lorvevik.app.ui.activities.PlayerActivity;
import com.lorvevik.app.ui.views.AudioVisualizerView;
import com.lorvevik.stubs.AccountServer;
import db.downloads.DownloadsDatabase;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The player jobs on local WAV tones (PCM needs no codec under Robolectric). */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {
    /**
     * Null until makeTones first runs, and stays set for the rest of the JVM so the tones are made
     * only once.
     */
    private static File dir;

    @BeforeClass
    public static synchronized void makeTones() throws Exception {
        if (dir != null) {
            return;
        }
        // The app reads the account server's address once, so it is started before anything runs.
        AccountServer.shared();
        dir = Files.createTempDirectory("tones").toFile();
        // 550 Hz is the long one, with room for the A-B marks of the practice sheet.
        for (int hz : new int[] {440, 660, 880, 550}) {
            // Needs ffmpeg on the PATH. Each tone is a mono 44100 Hz 16-bit PCM sine, 6 s long
            // except 550 Hz at 60 s; for example 440 becomes dir/440.wav.
            Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=" + hz + ":duration=" + (hz == 550 ? 60 : 6),
                    "-ac", "1", "-ar", "44100", "-c:a", "pcm_s16le", new File(dir, hz + ".wav").getPath()).inheritIO().start();
            // A nonzero ffmpeg exit fails the class before any test runs.
            assertEquals(0, p.waitFor());
        }
    }

    /**
     * A player left by another test class (MainActivity builds one) belongs to that test's
     * application, whose receivers Robolectric has dropped: releasing it would kill its thread and
     * hang, so it is only let go.
     */
    @Before
    public void dropPlayerOfEarlierTests() {
        PlaybackManager.player = null;
        PlaybackManager.playlist.clear();
        AudioEqualizerManager.release();
    }

    @After
    public void releasePlayer() {
        if (PlaybackManager.player != null) {
            // Only a player made by this test is released; the fields are cleared either way.
            PlaybackManager.player.release();
        }
        PlaybackManager.player = null;
        PlaybackManager.playlist.clear();
        // These resets bring back index 0, audio rather than video, repeat off and "Auto" quality,
        // so the next test starts from the same state.
        PlaybackManager.currentIndex = 0;
        PlaybackManager.preferVideo = false;
        PlaybackManager.repeatMode = 0;
        PlaybackManager.quality = "Auto";
        PlaybackRate.reset();
        AudioEqualizerManager.release();
    }

    static java.nio.file.Path tonePath(int hz) {
        return new File(dir, hz + ".wav").toPath();
    }

    static SearchResult tone(int hz) {
        // The id "local_"+hz and the title "Tono "+hz are what the favourite, playlist and
        // waitForTrack checks compare against; the file path fills both URL fields.
        String path = new File(dir, hz + ".wav").getPath();
        return new SearchResult("local_" + hz, "Tono " + hz, "Prueba", ResultType.TRACK, 6, "", path, path, false, "", false, 0xC00);
    }

    /** Runs the main looper while the (fake) clock moves on, so the player's own thread advances too. */
    static void play(String what, BooleanSupplier condition) {
        // A 60 s wall-clock limit, with the awaited thing named in the failure message.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Each step moves the fake clock by 10 ms; the 5 ms real sleep gives the player's own
            // thread time to run.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A queue opened the way the search list and the downloads tab do, until its entry plays. */
    static PlayerActivity open(int index, int... hz) {
        // Items keep the order given, so open(1, 440, 660, 880) starts on 660.
        List<SearchResult> items = new ArrayList<>();
        for (int h : hz) {
            items.add(tone(h));
        }
        PlayerActivity player = openQueue(index, items.toArray(new SearchResult[0]));
        // Unlike openQueue, returns only once PlaybackManager reports playing.
        play("the first track to play", PlaybackManager::isPlaying);
        return player;
    }

    static PlayerActivity openQueue(int index, SearchResult... items) {
        return playerScreen(index, items).get();
    }

    static ActivityController<PlayerActivity> playerScreen(int index, SearchResult... items) {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher only starts the activity, so the intent is taken from the application and
        // replayed into buildActivity with setup().
        PlayerLauncher.openPlayer(app, java.util.Arrays.asList(items), index);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup();
    }

    /**
     * The repeat button pressed twice (off -> all -> one): playback here runs ahead of the clock,
     * so a short track repeats to keep playing while a test watches it.
     */
    static void repeatOne(PlayerActivity player) {
        player.findViewById(R.id.repeatButton).performClick();
        player.findViewById(R.id.repeatButton).performClick();
    }

    static String title(PlayerActivity player) {
        return ((TextView) player.findViewById(R.id.titleText)).getText().toString();
    }

    static void waitForTrack(PlayerActivity player, int hz) {
        // A track counts as current only while playing and when its URI path ends in that tone's
        // file name; the title must match too.
        play("track " + hz, () -> PlaybackManager.isPlaying() && PlaybackManager.player.getCurrentMediaItem() != null
                && PlaybackManager.player.getCurrentMediaItem().localConfiguration.uri.getPath().endsWith(hz + ".wav"));
        assertEquals("Tono " + hz, title(player));
    }

    @Test
    public void aQueueOfLocalFilesPlaysWrapsAndSeeks() {
        // Traced: 660, next gives 880, next wraps to 440, previous goes back to 880.
        PlayerActivity player = open(1, 440, 660, 880);
        waitForTrack(player, 660);
        assertEquals("Prueba", ((TextView) player.findViewById(R.id.artistText)).getText().toString());
        assertEquals(View.GONE, player.findViewById(R.id.loadingBar).getVisibility());

        player.findViewById(R.id.nextButton).performClick();
        waitForTrack(player, 880);
        player.findViewById(R.id.nextButton).performClick();
        waitForTrack(player, 440);
        player.findViewById(R.id.previousButton).performClick();
        waitForTrack(player, 880);

        SeekBar bar = player.findViewById(R.id.progressBar);
        // A max over 5000 means the 6000 ms duration has been read; seeking before that would have
        // no range.
        play("the seek bar to know the duration", () -> bar.getMax() > 5000);
        // The listener is called straight away with fromUser true, as a user's drag would.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 4000, true);
        play("the position to follow the seek", () -> bar.getProgress() >= 4000);
        // Only the "0:0" prefix is checked because playback runs ahead of the clock and the time
        // may already be past 0:04.
        assertTrue(((TextView) player.findViewById(R.id.currentTimeText)).getText().toString().startsWith("0:0"));
        assertEquals("0:06", ((TextView) player.findViewById(R.id.durationText)).getText().toString());

        // At the end of the track the queue moves on by itself, wrapping to the first entry.
        PlaybackManager.player.seekTo(5800);
        waitForTrack(player, 440);
    }

    @Test
    public void repeatAllOnASingleSongStartsItAgainInsteadOfEnding() {
        // Repeat is set before the song can end (playback here runs ahead of the clock).
        PlayerActivity player = openQueue(0, tone(660));
        player.findViewById(R.id.repeatButton).performClick();
        // A single click gives repeatMode 2, which is the repeat-all state this test needs.
        assertEquals(2, PlaybackManager.repeatMode);
        play("some playback", () -> PlaybackManager.getPosition() > 300);
        PlaybackManager.player.seekTo(5900);
        // Seeking to 5900 near the end and then seeing a position under 2000 while still playing
        // shows the song began again instead of stopping.
        play("the song to start again", () -> PlaybackManager.isPlaying() && PlaybackManager.getPosition() < 2000);
        assertEquals("Tono 660", title(player));
    }

    @Test
    public void favouriteOnAndOff() {
        PlayerActivity player = openQueue(0, tone(440));
        DownloadsDatabase db = DownloadsDatabase.cache.getInstance(player);
        ImageButton toggle = player.findViewById(R.id.downloadButton);

        toggle.performClick();
        // Both the database row and the icon's drawable resource must change, since either could
        // update without the other.
        play("the favourite to be stored", () -> db.isFavorite("local_440") && shadowOf(toggle.getDrawable()).getCreatedFromResId() == R.drawable.ic_favorite);
        toggle.performClick();
        play("the favourite to be removed", () -> !db.isFavorite("local_440") && shadowOf(toggle.getDrawable()).getCreatedFromResId() == R.drawable.ic_favorite_border);
    }

    @Test
    public void aNewPlaylistIsCreatedWithTheSongAndSynced() throws Exception {
        AccountServer account = AccountServer.shared();
        // Signs up so the playlist change has a user to be sent for; the username is read back
        // from the preferences.
        String user = MainScreenJobsTest.signUp().getSharedPreferences("acuafy_cuenta", 0).getString("usuario", null);
        PlayerActivity player = openQueue(0, tone(660));
        String name = "Ensayo " + System.nanoTime();
        player.findViewById(R.id.backButton).performClick();
        play("the playlist dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Item 0 of the playlist dialog leads to a name prompt, and the nanoTime suffix keeps the
        // name unique in a shared database.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText(name);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        DownloadsDatabase db = DownloadsDatabase.cache.getInstance(player);
        String[] found = new String[1];
        play("the song in the new playlist", () -> {
            // Joins playlists to their items on the unique name, so only this test's playlist is
            // matched.
            try (Cursor c = db.getReadableDatabase().rawQuery("SELECT i.trackId FROM playlists p JOIN playlist_items i ON i.playlistId = p.id WHERE p.name = ?", new String[] {name})) {
                return c.moveToFirst() && (found[0] = c.getString(0)) != null;
            }
        });
        assertEquals("local_660", found[0]);
        // The last entry is used because the server's list keeps additions from other tests; the
        // user check makes sure it is this one.
        play("the addition to reach the account server", () -> !account.playlistSongs.isEmpty()
                && account.playlistSongs.get(account.playlistSongs.size() - 1).get("usuario").getAsString().equals(user));
        assertEquals("local_660", account.playlistSongs.get(account.playlistSongs.size() - 1).get("id").getAsString());
    }

    /**
     * The user's way: a result tap plays a song, back, then the mini bar opens the player screen on
     * the effects already attached to the playing session.
     */
    @Test
    public void theMiniBarOpensThePlayerOnTheRestoredEffectsWithItsCentreItsIconAndItsPresets() throws Exception {
        // Written before MainActivity starts so the effects are built from these values: equalizer
        // on, band 1 at 300, bass at 700.
        RuntimeEnvironment.getApplication().getSharedPreferences("lorvevik_equalizer_prefs", 0).edit()
                .putBoolean("eq_enabled", true).putInt("band_1", 300).putInt("bass_strength", 700).commit();
        MainActivity main = MainScreenJobsTest.signedInMain();
        // The icon follows playback: the track started loading (play icon) and now plays.
        PlayerActivity first = openQueue(0, tone(550));
        // The 60 s tone on repeat-one keeps playing while the screens change.
        repeatOne(first);
        ImageButton firstIcon = first.findViewById(R.id.playPauseButton);
        play("the pause icon while playing", () -> PlaybackManager.isPlaying() && shadowOf(firstIcon.getDrawable()).getCreatedFromResId() == R.drawable.player_pause);
        // The effects must still be set from the stored values after the first player screen
        // finishes.
        first.finish();
        assertNotNull(AudioEqualizerManager.equalizer);
        assertEquals(300, AudioEqualizerManager.equalizer.getBandLevel((short) 1));
        assertTrue(AudioEqualizerManager.equalizer.getEnabled());
        assertEquals(700, AudioEqualizerManager.bassBoost.getRoundedStrength());

        main.findViewById(R.id.playerBar).performClick();
        // The mini bar's click starts the player screen; its intent is taken from main and built
        // into a second PlayerActivity.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, MainScreenJobsTest.nextScreen(main)).setup().get();

        // The centre: the visualizer (on by default), then with it off the cover.
        ShadowLooper.idleMainLooper();
        assertTrue(player.findViewById(R.id.visualizerPanel).getWidth() > 0);
        player.findViewById(R.id.visualizerButton).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(player.findViewById(R.id.coverImage).getWidth() > 0);

        // Paused from the mini bar, the icon turns to play.
        ImageButton playPause = player.findViewById(R.id.playPauseButton);
        // Paused from the other screen, so the player screen's icon has to follow the shared
        // playback state and not its own click.
        main.findViewById(R.id.btnPlayPause).performClick();
        play("the play icon once paused", () -> !PlaybackManager.isPlaying() && shadowOf(playPause.getDrawable()).getCreatedFromResId() == R.drawable.player_play);

        ViewGroup presets = player.findViewById(R.id.presetsContainer);
        presets.getChildAt(1).performClick();
        // After the preset at index 1 is chosen, one band view per equalizer band must exist.
        assertEquals(AudioEqualizerManager.equalizer.getNumberOfBands(), ((ViewGroup) player.findViewById(R.id.equalizerBands)).getChildCount());
    }

    /**
     * Depth-first search for a Button whose text matches exactly; the first match in child order
     * wins and null means none.
     */
    static Button button(ViewGroup root, String text) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof Button && ((Button) child).getText().toString().equals(text)) {
                return (Button) child;
            }
            if (child instanceof ViewGroup) {
                Button found = button((ViewGroup) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void practiceSheetChangesSpeedAndPitchAndLoopsFromBToA() {
        PlayerActivity player = open(0, 550);
        player.findViewById(R.id.equalizerButton).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ViewGroup root = (ViewGroup) sheet.getWindow().getDecorView();

        button(root, "+ \u00bd").performClick();
        // After two presses the pitch is 2^(2/12), about 1.1225, the ratio for two semitones.
        button(root, "+ \u00bd").performClick();
        // The speed button is found by the label 1.25 formatted with two decimals and "×".
        button(root, String.format("%.2f\u00d7", 1.25F)).performClick();
        PlaybackParameters parameters = PlaybackManager.player.getPlaybackParameters();
        assertEquals(1.25F, parameters.speed, 0.001F);
        assertEquals(Math.pow(2.0, 2 / 12.0), parameters.pitch, 0.001);
        assertTrue("the sheet stays open", sheet.isShowing());

        // Paused, the position stays where the seek bar puts it (playback here runs ahead of the clock).
        PlaybackManager.pause();
        SeekBar bar = player.findViewById(R.id.progressBar);
        // Positions are set through the seek bar's listener with fromUser true; paused, they stay
        // put for each mark.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 2000, true);
        button(root, "Marcar A").performClick();
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 2400, true);
        button(root, "Marcar B").performClick();
        // A B mark at 2400, only 400 ms after A at 2000, leaves tempoEnd null; the later one at
        // 5000 is kept.
        assertEquals(null, PlaybackRate.tempoEnd);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 5000, true);
        button(root, "Marcar B").performClick();
        assertEquals(Long.valueOf(2000), PlaybackRate.tempoStart);
        assertEquals(Long.valueOf(5000), PlaybackRate.tempoEnd);
        // The position at B makes the loop seek back to exactly A.
        play("the loop to seek back to A", () -> PlaybackManager.getPosition() == 2000);
        // With the loop removed, a seek past the old B at 5500 must stay there after 500 ms of
        // looper time.
        button(root, "Quitar").performClick();
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 5500, true);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(5500, PlaybackManager.getPosition());
    }

    @Test
    public void theNotificationsNextActionAdvancesTheQueue() {
        Application app = RuntimeEnvironment.getApplication();
        PlayerActivity player = open(0, 440, 660);
        Intent started = null;
        // Drains every started service intent and keeps the last one.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started = i;
        }
        assertNotNull(started);
        // create, then startCommand with flags 0 and startId 1, so the service posts its
        // foreground notification.
        ServiceController<MusicPlaybackService> controller = Robolectric.buildService(MusicPlaybackService.class, started).create().startCommand(0, 1);
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        PendingIntent next = null;
        for (Notification.Action action : notification.actions) {
            // The action is found by its title; if several match, the last wins.
            if (action.title.toString().equals("Siguiente")) {
                next = action.actionIntent;
            }
        }
        assertNotNull(next);
        // The PendingIntent's saved intent goes back to the same service as a second command,
        // startId 2.
        controller.withIntent(shadowOf(next).getSavedIntent()).startCommand(0, 2);
        waitForTrack(player, 660);
    }

    @Test
    public void visualizerLevelsRiseWhileATonePlays() {
        PlayerActivity player = openQueue(0, tone(880));
        repeatOne(player);
        View panel = player.findViewById(R.id.visualizerPanel);
        // Clicked only when hidden, because a click on a panel that is already shown would turn it
        // off.
        if (panel.getVisibility() != View.VISIBLE) {
            player.findViewById(R.id.visualizerButton).performClick();
        }
        assertEquals(View.VISIBLE, panel.getVisibility());
        AudioVisualizerView view = player.findViewById(R.id.visualizerView);
        // Gives the view an exact 360x200 size and layout so draw runs over a real area.
        view.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 360, 200);
        Canvas canvas = new Canvas(Bitmap.createBitmap(360, 200, Bitmap.Config.ARGB_8888));
        play("the bars to rise", () -> {
            view.draw(canvas);
            float max = 0;
            // Reads the view's targetLevels field straight after each draw; any level above 0.5
            // ends the wait.
            for (float level : view.targetLevels) {
                max = Math.max(max, level);
            }
            return max > 0.5F;
        });
    }

    @Test
    public void aRecreatedOrClosedPlayerScreenLetsGoOfTheSharedPlayer() {
        ActivityController<PlayerActivity> screen = playerScreen(0, tone(440));
        PlayerView old = screen.get().findViewById(R.id.playerView);
        screen.recreate();
        // The old screen's PlayerView must be detached from the shared player after recreate, and
        // the new one attached to PlaybackManager.player.
        assertNull(old.getPlayer());
        assertSame(PlaybackManager.player, ((PlayerView) screen.get().findViewById(R.id.playerView)).getPlayer());
        screen.get().finish();
        screen.pause().stop().destroy();
        // After finish and destroy, the screen must have cleared the listener it put on
        // PlaybackManager.
        assertNull(PlaybackManager.readyListener);
    }
}
