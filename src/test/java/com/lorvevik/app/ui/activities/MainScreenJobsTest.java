/*
 * Drives the main screen using real sign-ups through AuthActivity and real audio files made by
 * ffmpeg. signedInMain and signUp are also used by other test classes to reach a signed-in
 * MainActivity. tone, local and nextScreen help build a play queue and read which screen was
 * started. PlaybackManager and MixerHolder keep process-wide static state, so freshPlayer resets
 * them before and after each test. One test walks the bottom menu and the player bar through a
 * queue and a mix; the other checks that a test_action intent searches and logs only in a
 * debuggable build.
 */
package com.lorvevik.app.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import app.model.ResultType;
import app.model.SearchResult;
import app.playback.PlaybackManager;
import app.recording.MixerHolder;
import app.recording.MultiTrackPlayer;
import app.ui.fragments.ConversionFragment;
import app.ui.fragments.DownloadsFragment;
import app.ui.fragments.LibraryFragment;
import app.ui.fragments.SearchFragment;
import com.lorvevik.app.R;
import com.lorvevik.app.Wait;
import com.lorvevik.app.separar.SeparadorActivity;
import com.lorvevik.stubs.AccountServer;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
    /**
     * Counter added to each user name so that two sign-ups with the same nanoTime digits still
     * differ.
     */
    private static final AtomicInteger NEXT = new AtomicInteger();

    /** Signs a new user up through the sign-in screen and opens the main screen, as after sign-up. */
    public static MainActivity signedInMain() throws Exception {
        AuthActivity auth = signUp();
        // Administrator messages other tests posted count as seen, so no such dialog comes up here.
        auth.getSharedPreferences("acuafy_cuenta", 0).edit().putLong("mensajes_desde", System.currentTimeMillis() + 60_000).commit();
        // The preference was written with commit(), which is synchronous, so MainActivity already
        // sees it when built here.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Signs a new user up through the sign-in screen; returns that screen once it has closed. */
    public static AuthActivity signUp() throws Exception {
        AccountServer.shared();
        // The low five digits of nanoTime plus NEXT give names like main12345_3, which are unique
        // within a run and unlikely to repeat names left on the shared server.
        String user = "main" + System.nanoTime() % 100000 + "_" + NEXT.incrementAndGet();
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        // The first click and the five fields filled below belong to the sign-up form; the last
        // two fields get the same value.
        auth.findViewById(0x7f0a023f).performClick();
        ((EditText) auth.findViewById(0x7f0a00de)).setText("Ana");
        ((EditText) auth.findViewById(0x7f0a00dd)).setText(user);
        ((EditText) auth.findViewById(0x7f0a00df)).setText(user + "@correo.test");
        ((EditText) auth.findViewById(0x7f0a00e2)).setText("secreto1");
        ((EditText) auth.findViewById(0x7f0a00e1)).setText("secreto1");
        auth.findViewById(0x7f0a006d).performClick();
        // The screen finishes once sign-up succeeds; a failed sign-up leaves it open, and the wait
        // times out after 60 seconds.
        Wait.until("the sign-up", () -> auth.isFinishing());
        return auth;
    }

    /** A short tone made with ffmpeg into a temp folder. */
    public static File tone(File dir, String name, int hz) throws Exception {
        File out = new File(dir, name);
        // lavfi's sine source makes a three-second tone at hz, and ffmpeg picks the format from
        // the file's extension, so the same call gives .wav or .mp3; -y overwrites an existing
        // file.
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=" + hz + ":duration=3",
                out.getPath()).redirectErrorStream(true).start();
        assertEquals(0, p.waitFor());
        return out;
    }

    private static SearchResult local(File file, String title) {
        // A TRACK result that carries the file's name and path, so the queue plays a file from
        // disk.
        return new SearchResult(file.getName(), title, "Banda", ResultType.TRACK, 3, "", file.getPath(), "", false, "", false, 0);
    }

    /** The next screen the activity started, past the permission requests. */
    public static Intent nextScreen(Activity activity) {
        Intent next;
        // Loops until it gets an intent with an explicit component, or null when no such screen
        // was started.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() == null) {
            // permission requests are activity starts too
        }
        return next;
    }

    /** Waits while the clock moves on a second at a time, so the bar's refresh loop runs. */
    private static void until(String what, java.util.function.BooleanSupplier condition) {
        // Each poll first moves the looper clock a second forward, so the bar's delayed callbacks
        // run; plain Wait.until only runs what is already due.
        Wait.until(what, () -> {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            return condition.getAsBoolean();
        });
    }

    @Before
    @After
    public void freshPlayer() {
        // The player is a process-wide static: each test's application builds its own.
        PlaybackManager.player = null;
        PlaybackManager.playlist.clear();
        PlaybackManager.autoAdvance = true;
        PlaybackManager.repeatMode = 0;
        // Releasing the mixer keeps a mix from an earlier test out of the bar.
        MixerHolder.INSTANCE.release();
    }

    @Test
    public void bottomMenuSwapsTabsAndMiniBarDrivesTheQueue() throws Exception {
        MainActivity main = signedInMain();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.modo_inline) instanceof SearchFragment);
        // items and tabs are paired by index; the walk ends on search, which is the tab the screen
        // started on.
        int[] items = {R.id.nav_downloads, R.id.nav_convert, R.id.nav_library, R.id.nav_search};
        Class<?>[] tabs = {DownloadsFragment.class, ConversionFragment.class, LibraryFragment.class, SearchFragment.class};
        for (int i = 0; i < items.length; i++) {
            main.findViewById(items[i]).performClick();
            // Fragment transactions run on the main looper, so it is idled before the container is
            // checked.
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            assertEquals(tabs[i], main.getSupportFragmentManager().findFragmentById(R.id.modo_inline).getClass());
        }

        View bar = main.findViewById(R.id.playerBar);
        TextView title = main.findViewById(R.id.titleView);
        // With nothing playing, the bar is expected to be hidden.
        until("the bar to refresh", () -> bar.getVisibility() == View.GONE);
        File dir = Files.createTempDirectory("cola").toFile();
        List<SearchResult> queue = Arrays.asList(local(tone(dir, "uno.wav", 440), "Uno"), local(tone(dir, "dos.mp3", 660), "Dos"));
        // The tones are short: without auto-advance the first one stays current when it ends.
        PlaybackManager.autoAdvance = false;
        // Index 0 starts the queue at "Uno", and the call is expected to open PlayerActivity.
        android.support.v4.media.session.PlayerLauncher.openPlayer(main, queue, 0);
        assertEquals(PlayerActivity.class.getName(), nextScreen(main).getComponent().getClassName());
        until("the first song in the bar", () -> bar.getVisibility() == View.VISIBLE && "Uno".contentEquals(title.getText()));
        Wait.until("the first file to load", () -> PlaybackManager.player.getCurrentMediaItem() != null);
        // The loaded item's URI must be the first tone's file URI.
        assertEquals(Uri.fromFile(new File(dir, "uno.wav")), PlaybackManager.player.getCurrentMediaItem().localConfiguration.uri);

        // Next moves the queue to its second item; both the bar title and the loaded file must
        // follow.
        main.findViewById(R.id.btnNext).performClick();
        until("the next song in the bar", () -> "Dos".contentEquals(title.getText()));
        Wait.until("the next file to load", () -> PlaybackManager.player.getCurrentMediaItem().localConfiguration.uri
                .equals(Uri.fromFile(new File(dir, "dos.mp3"))));
        bar.performClick();
        assertEquals(PlayerActivity.class.getName(), nextScreen(main).getComponent().getClassName());

        // With a mix open the bar shows it, and a tap opens the mixer with its id and title.
        SeparadorActivity owner = Robolectric.buildActivity(SeparadorActivity.class).get();
        // Setting MixerHolder's static fields is all it takes for the bar to show the mix on its
        // next refresh.
        MixerHolder.mixerState = new MultiTrackPlayer(owner, Collections.singletonList(new File(dir, "uno.wav")));
        MixerHolder.currentKey = "mezcla1";
        MixerHolder.currentTitle = "Mi mezcla";
        until("the mix in the bar", () -> "Mi mezcla".contentEquals(title.getText()));
        bar.performClick();
        Intent mixer = nextScreen(main);
        assertEquals(SeparadorActivity.class.getName(), mixer.getComponent().getClassName());
        assertEquals("mezcla1", mixer.getStringExtra("id"));
        assertEquals("Mi mezcla", mixer.getStringExtra("titulo"));
        // Next while a mix is shown clears mixerState, and the bar goes back to the queue's
        // current song.
        main.findViewById(R.id.btnNext).performClick();
        assertEquals(null, MixerHolder.mixerState);
        until("the queue back in the bar", () -> "Dos".contentEquals(title.getText()));
    }

    private static List<String> testLogs() {
        List<String> out = new java.util.ArrayList<>();
        // Messages logged under the lorveVik_Test tag, in the order they were logged.
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag("lorveVik_Test")) out.add(item.msg);
        return out;
    }

    @Test
    public void aTestActionSearchesAndLogsOnlyInADebuggableBuild() throws Exception {
        com.lorvevik.stubs.YouTubeServer.shared();
        MainActivity main = signedInMain();
        Intent search = new Intent(main, MainActivity.class).putExtra("test_action", "search").putExtra("query", "Luz de Luna");
        // Clearing FLAG_DEBUGGABLE on the live ApplicationInfo makes the app act as a release
        // build for this intent, so nothing may be logged.
        main.getApplicationInfo().flags &= ~android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE;
        main.onNewIntent(search);
        assertTrue(testLogs().isEmpty());

        // With the flag set again, the same intent must run the search and log its result.
        main.getApplicationInfo().flags |= android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE;
        main.onNewIntent(search);
        Wait.until("the search results", () -> testLogs().stream().anyMatch(m -> m.startsWith("SEARCH_SUCCESS")));
        String result = testLogs().stream().filter(m -> m.startsWith("SEARCH_SUCCESS")).findFirst().get();
        // Both counts must be positive integers without a leading zero, for example
        // "SEARCH_SUCCESS: libCount=2, freeCount=3".
        assertTrue(result, result.matches("SEARCH_SUCCESS: libCount=[1-9]\\d*, freeCount=[1-9]\\d*"));
    }
}
