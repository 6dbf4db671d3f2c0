/*
 * Robolectric tests of the practice tools on stems written by SeparationJobsTest.storedStems: the
 * tempo control, the chord panel's notation, diagram and BPM buttons, the metronome and the loop
 * coach. Every test opens its song with open, which waits until the chord analysis has loaded, and
 * reads state through the activity's public panels and its mixer's ExoPlayers. Metronome clicks
 * are counted through the shadow SoundPool while clicksAround steps playback across one moment at
 * a time. tearDown releases MixerHolder because a kept mixer would carry tempo and position into
 * the next test.
 */
package app.recording;

import static app.recording.SeparationJobsTest.drag;
import static app.recording.SeparationJobsTest.openStored;
import static app.recording.SeparationJobsTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.media3.exoplayer.ExoPlayer;
import com.lorvevik.app.Wait;
import com.lorvevik.app.separar.SeparadorActivity;
import java.io.File;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

/** Tempo, the chord panel's buttons and the loop coach on stored stems (120 BPM, C G Am F). */
@RunWith(RobolectricTestRunner.class)
public class PracticeToolsTest {
    /**
     * Used only for its setUp and storedStems; JUnit does not run its lifecycle, hence the
     * explicit call below.
     */
    private final SeparationJobsTest stems = new SeparationJobsTest();

    @Before
    public void setUp() throws Exception {
        stems.setUp();
    }

    @After
    public void tearDown() {
        // Within a test the mixer must persist (tempoReaches checks that it is reused), so it is
        // released only after each test.
        MixerHolder.INSTANCE.release();
    }

    /**
     * Writes the stems, opens the screen titled "Ensayo" and blocks until the chord analysis is
     * loaded, since the chord and BPM assertions read it.
     */
    private SeparadorActivity open(String id) throws Exception {
        stems.storedStems(id);
        SeparadorActivity screen = openStored(id, "Ensayo");
        Wait.until("the chords", () -> screen.chordPanel.analysis != null);
        return screen;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * The seek bar is child 0 of the row that holds the play button, so this relies on that layout
     * order.
     */
    private static SeekBar progress(SeparadorActivity screen) {
        return (SeekBar) ((ViewGroup) withText(screen.mixerPanel, "Reproducir").getParent()).getChildAt(0);
    }

    /**
     * Speed is read from each ExoPlayer's playback parameters; index i follows the mixer's players
     * list.
     */
    private static float speed(SeparadorActivity screen, int i) {
        return ((ExoPlayer) screen.mixer.players.get(i)).getPlaybackParameters().speed;
    }

    /**
     * Moves the playing mixer to 40 ms before ms and lets it play past ms, 10 ms at a time, each step waiting for the
     * player's own thread to catch up (so the position never leaps over a beat): the metronome's clicks meanwhile.
     */
    private static int clicksAround(SeparadorActivity screen, SeekBar progress, long ms) throws InterruptedException {
        // The shadow pool records every playback by file path, so clicks are counted by comparing
        // sizes before and after.
        ShadowSoundPool pool = shadowOf(screen.chordPanel.metronome.pool);
        String wav = new File(screen.getCacheDir(), "metronomo_clic.wav").getPath();
        int before = pool.getPathPlaybacks(wav).size();
        // Starts 40 ms early so a beat at ms falls inside the window even with a short delay
        // before playback resumes.
        drag(progress, (int) ms - 40);
        ExoPlayer player = screen.mixer.primaryPlayer();
        // A 20-second wall-clock limit turns a stalled player into an assertion failure instead of
        // an endless loop.
        long end = System.currentTimeMillis() + 20000;
        while (player.getCurrentPosition() < ms + 30) {
            assertTrue("the mixer stalled at " + player.getCurrentPosition(), System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            // An empty message sent to the playback looper and awaited with blockUntilDelivered
            // makes sure everything queued before it on the player's thread has run, so
            // getCurrentPosition has moved on before the next step.
            player.createMessage((type, payload) -> { }).setLooper(player.getPlaybackLooper()).send().blockUntilDelivered();
            // Runs whatever the player thread posted back to the main thread, including the
            // metronome's checks.
            ShadowLooper.idleMainLooper();
        }
        return pool.getPathPlaybacks(wav).size() - before;
    }

    @Test
    public void notationDiagramsAndBpmButtonsChangeWhatThePanelShows() throws Exception {
        String id = "13131313131313131313131313131313";
        SeparadorActivity screen = open(id);
        ChordPanel panel = screen.chordPanel;
        // The first chord of the analysis is shown in letter notation by default.
        assertEquals("C", text(panel.chordView));

        // The notation button shows the current notation and switches it; after the click it reads
        // "Do Re Mi", and the next-chord line uses the new names too.
        withText(screen.mixerPanel, "C D E").performClick();
        withText(screen.mixerPanel, "Do Re Mi");
        assertEquals("Do", text(panel.chordView));
        assertEquals("Sigue: Sol", text(panel.nextChordView));

        DiagramView diagram = panel.diagramView.view;
        assertEquals(View.GONE, diagram.getVisibility());
        // The diagram button steps through no, guitar, piano and back to no, and the view is
        // hidden only in the "no" state.
        withText(screen.mixerPanel, "Diagrama: no").performClick();
        assertEquals(View.VISIBLE, diagram.getVisibility());
        assertEquals(Instrument.GUITARRA, diagram.mode);
        // The root is 0 for the C chord shown first.
        assertEquals(Integer.valueOf(0), diagram.root);
        withText(screen.mixerPanel, "Diagrama: guitarra").performClick();
        assertEquals(Instrument.PIANO, diagram.mode);
        withText(screen.mixerPanel, "Diagrama: piano").performClick();
        withText(screen.mixerPanel, "Diagrama: no");
        assertEquals(View.GONE, diagram.getVisibility());

        // Header values follow the multiplier: 120 becomes 240 with ×2, then 120 and 60 with two
        // ÷2 clicks.
        withText(screen.mixerPanel, "BPM ×2").performClick();
        assertTrue(text(panel.headerView), text(panel.headerView).startsWith("♩ 240 BPM"));
        withText(screen.mixerPanel, "BPM ÷2").performClick();
        assertTrue(text(panel.headerView), text(panel.headerView).startsWith("♩ 120 BPM"));
        withText(screen.mixerPanel, "BPM ÷2").performClick();
        assertTrue(text(panel.headerView), text(panel.headerView).startsWith("♩ 60 BPM"));
        // The saved value is the multiplier, not the BPM: 60 shown over a 120 base is 0.5, kept
        // per song under "bpm_" plus the id.
        assertEquals(0.5f, screen.getSharedPreferences("acuafy_mezclador", 0).getFloat("bpm_" + id, 1f), 0f);
    }

    @Test
    public void theMetronomeClicksOnTheBeatsAndOnTheHalfBeatsAtBpmX2() throws Exception {
        SeparadorActivity screen = open("14141414141414141414141414141414");
        withText(screen.mixerPanel, "Metrónomo: no").performClick();
        withText(screen.mixerPanel, "Metrónomo: sí");
        // Marks the click sound as loaded in the shadow SoundPool, so the metronome's play
        // requests are recorded.
        shadowOf(screen.chordPanel.metronome.pool).notifyPathLoaded(new File(screen.getCacheDir(), "metronomo_clic.wav").getPath(), true);
        SeekBar progress = progress(screen);
        withText(screen.mixerPanel, "Reproducir").performClick();
        // While the mixer is paused the metronome looks every 50 ms; let it see the mixer playing.
        ShadowLooper.idleMainLooper(60, TimeUnit.MILLISECONDS);

        // With 500 ms beats at 120 BPM, the window around 1000 ms holds one beat, while 1250 ms is
        // only a half beat and gives no click.
        assertEquals(1, clicksAround(screen, progress, 1000));
        assertEquals(0, clicksAround(screen, progress, 1250));
        withText(screen.mixerPanel, "BPM ×2").performClick();
        // After ×2 the beats are 250 ms apart, so 1750 ms now gets a click.
        assertEquals(1, clicksAround(screen, progress, 1750));

        withText(screen.mixerPanel, "Metrónomo: sí").performClick();
        withText(screen.mixerPanel, "Metrónomo: no");
        // 2000 ms is a beat at either tempo, so zero clicks show the switch really silenced it.
        assertEquals(0, clicksAround(screen, progress, 2000));
    }

    @Test
    public void tempoReachesThePlayersAndStaysWithTheSongsMixer() throws Exception {
        String id = "15151515151515151515151515151515";
        SeparadorActivity screen = open(id);
        TextView label = withText(screen.mixerPanel, "Velocidad 1.00×");
        // The faster button is child 2 of the row that holds the speed label.
        View faster = ((ViewGroup) label.getParent()).getChildAt(2);
        faster.performClick();
        // Each click adds 0.05, so two clicks take 1.00 to 1.10.
        faster.performClick();
        assertEquals("Velocidad 1.10×", text(label));
        // All four stems have to share the speed, or they would drift apart.
        for (int i = 0; i < 4; i++) assertEquals(1.1f, speed(screen, i), 0.001f);
        // Gives the chord panel time to refresh its header, which then shows 120 × 1.1 = 132 BPM.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(text(screen.chordPanel.headerView), text(screen.chordPanel.headerView).startsWith("♩ 132 BPM"));

        // Opened again (the mini bar, the notification) the song keeps its mixer and its tempo.
        SeparadorActivity again = openStored(id, "Ensayo");
        // The same song id gets back the mixer MixerHolder is keeping, together with its speed.
        assertSame(screen.mixer, again.mixer);
        withText(again.mixerPanel, "Velocidad 1.10×");

        // A different id gets a mixer of its own, starting at speed 1.00 whatever the previous
        // song used.
        SeparadorActivity other = open("16161616161616161616161616161616");
        withText(other.mixerPanel, "Velocidad 1.00×");
        assertEquals(1f, speed(other, 0), 0f);
    }

    @Test
    public void theCoachStartsTheLoopSlowerAndSpeedsUpEachPass() throws Exception {
        SeparadorActivity screen = open("17171717171717171717171717171717");
        TextView coach = withText(screen.mixerPanel, "Entrenador: no");
        // Without both A and B marked, the coach refuses with a toast and its button stays off.
        coach.performClick();
        assertEquals("Marca A y B para usar el entrenador", ShadowToast.getTextOfLatestToast());
        assertEquals("Entrenador: no", text(coach));

        SeekBar progress = progress(screen);
        drag(progress, 1000);
        withText(screen.mixerPanel, "A").performClick();
        drag(progress, 3000);
        withText(screen.mixerPanel, "B").performClick();
        coach.performClick();
        assertEquals("Entrenador: sí", text(coach));
        // The first pass runs at 75 %, and the same factor reaches both the players and the speed
        // label.
        assertEquals("Repitiendo 0:01 – 0:03 · entrenador: vuelta 1 al 75 %", text(screen.loopPanel.statusView));
        assertEquals(0.75f, speed(screen, 0), 0.001f);
        withText(screen.mixerPanel, "Velocidad 0.75×");

        withText(screen.mixerPanel, "Reproducir").performClick();
        // Jumping past B at 3000 ms makes the loop wrap, which counts as a finished pass.
        drag(progress, 3100);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("Repitiendo 0:01 – 0:03 · entrenador: vuelta 2 al 80 %", text(screen.loopPanel.statusView));
        // The second pass is 5 points faster, 80 %, checked here on the last stem to show it
        // reaches all players.
        assertEquals(0.8f, speed(screen, 3), 0.001f);
        // Back near A at 1000 ms after the wrap, well before the 1500 ms bound.
        assertTrue(String.valueOf(screen.mixer.getPosition()), screen.mixer.getPosition() < 1500);

        // Turning the coach off puts the speed back to 1.00.
        coach.performClick();
        assertEquals(1f, speed(screen, 0), 0f);
        withText(screen.mixerPanel, "Velocidad 1.00×");
    }
}
