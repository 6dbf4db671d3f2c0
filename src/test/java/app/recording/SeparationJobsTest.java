/*
 * Robolectric tests of the separation flow, plus the static helpers that MixerExportDeleteTest and
 * PracticeToolsTest share. The helpers generate audio with ffmpeg (it must be on the PATH), derive
 * the 32-hex song id from SHA-256, write stored stems in separadas/<id>/, open SeparadorActivity
 * for a stored id, find views by type and text, and fake user drags on seek bars. Tests use
 * SeparationServer.shared(): its down flag makes the server unreachable and estado(id) reports a
 * job's state, so a test that sets down must reset it in a finally block. setUp stores an account
 * token before anything talks to the server. The tests cover offline opening, deletion, mixer
 * controls, transpose, separation and sharing, the background worker's notification, chord and
 * lyric edits, loops with count-in, the tuner, splitting the voice, recording a take, six-stem
 * separation and a refused upload.
 */
package app.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.media3.exoplayer.ExoPlayer;
import com.lorvevik.app.Wait;
import com.lorvevik.app.separar.SeparadorActivity;
import com.lorvevik.stubs.SeparationServer;
import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Separation, mixer, practice tools and tuner against the separation stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SeparationJobsTest {
    /**
     * Filled by setUp; instance helpers such as storedStems need app, so setUp must have run
     * first, even when another test class holds the instance.
     */
    private SeparationServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = SeparationServer.shared();
        app = RuntimeEnvironment.getApplication();
        // commit rather than apply makes the token visible before any request that the test
        // triggers next.
        app.getSharedPreferences("acuafy_cuenta", 0).edit().putString("token", "token-de-prueba").commit();
    }

    /** A song made with ffmpeg: a chord of sines, different per call so each test uploads anew. */
    static File song(double seconds) throws Exception {
        // A new temporary folder on each call; the file name is fixed, so the id comes from the
        // content and not from the name.
        File dir = java.nio.file.Files.createTempDirectory("cancion").toFile();
        File out = new File(dir, "Mi canción.mp3");
        // Ranges from 200.0 to 299.9 Hz: for a nanoTime ending in 537 it gives 253.7 Hz, which
        // changes the file bytes and thus the id, so the server does not find an earlier job.
        double f = 200 + (System.nanoTime() % 1000) / 10.0;
        Process p = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                "sine=frequency=" + f + ":duration=" + seconds, "-f", "lavfi", "-i", "sine=frequency=110:duration=" + seconds,
                "-filter_complex", "amix=inputs=2", "-ar", "44100", "-c:a", "libmp3lame", out.getPath())
                .redirectErrorStream(true).start();
        // Error output is merged into stdout, and a non-zero exit fails the test here rather than
        // later with a missing file.
        assertEquals(0, p.waitFor());
        return out;
    }

    /**
     * Hex of the file's SHA-256 cut to 32 characters, that is its first 16 bytes; the app uses the
     * same value as the song id.
     */
    static String sha32(File file) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(java.nio.file.Files.readAllBytes(file.toPath()))) {
            hex.append(String.format("%02x", b));
        }
        return hex.substring(0, 32);
    }

    /** Like Wait.until, for the separation's real 5 s polls. */
    static void until(String what, long millis, BooleanSupplier condition) {
        // Same as Wait.until but with a caller-chosen timeout, since a separation needs several
        // 5-second polls.
        Wait.until(what, millis, condition);
    }

    /** Stems as an earlier separation left them in separadas/<id>/ (made with ffmpeg). */
    File storedStems(String id) throws Exception {
        File dir = new File(app.getFilesDir(), "separadas/" + id);
        dir.mkdirs();
        // f doubles before each use, so the stems are sines at 220, 440, 880 and 1760 Hz in the
        // order voz, bateria, bajo, otros.
        int f = 110;
        for (String stem : new String[] {"voz", "bateria", "bajo", "otros"}) {
            // Each stem is 6 s at 44.1 kHz, encoded as mp3 under the file name the app looks for.
            Process p = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=" + (f *= 2) + ":duration=6",
                    "-ar", "44100", "-c:a", "libmp3lame", new File(dir, stem + ".mp3").getPath()).redirectErrorStream(true).start();
            assertEquals(0, p.waitFor());
        }
        // What the separation fetched for it: the stand-in's analysis and lyrics of a 6 s song.
        java.nio.file.Files.writeString(new File(dir, "analisis.json").toPath(), SeparationServer.analysis(6));
        java.nio.file.Files.writeString(new File(dir, "letra.json").toPath(), SeparationServer.lyrics(6));
        return dir;
    }

    static SeparadorActivity openStored(String id, String titulo) {
        Intent intent = SeparadorActivity.buildNewSongIntent(RuntimeEnvironment.getApplication(), id, titulo);
        // setup takes the activity through create, start and resume with the intent built for a
        // stored id, so no upload starts.
        SeparadorActivity screen = Robolectric.buildActivity(SeparadorActivity.class, intent).setup().get();
        // Runs the tasks posted while opening, so the mixer panel is filled in before the caller
        // looks for views.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    @SuppressWarnings("unchecked")
    static <T extends View> List<T> views(View root, Class<T> type, java.util.function.Predicate<T> test) {
        List<T> out = new ArrayList<>();
        // Pre-order: a matching root comes before its children, so index 0 is the first match in
        // layout order; the cast happens only after isInstance passed.
        if (type.isInstance(root) && test.test((T) root)) out.add((T) root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(views(((ViewGroup) root).getChildAt(i), type, test));
        }
        return out;
    }

    static TextView withText(View root, String text) {
        // The whole text must match exactly; the first match is returned and none fails with the
        // missing text.
        List<TextView> found = views(root, TextView.class, v -> v.getText().toString().equals(text));
        assertFalse("no view says " + text, found.isEmpty());
        return found.get(0);
    }

    /** The row of stem i: [name, [volume, M, S]]. */
    static ViewGroup stemRow(SeparadorActivity screen, int i) {
        // The stem rows are the LinearLayouts tagged with a DispatchRunnable; the i-th one's child
        // 1 is the controls group, so its children 0, 1 and 2 are the volume bar, mute and solo.
        return (ViewGroup) ((ViewGroup) views(screen.mixerPanel, LinearLayout.class, v -> v.getTag() instanceof DispatchRunnable).get(i)).getChildAt(1);
    }

    static void drag(SeekBar bar, int progress) {
        // setProgress alone reports fromUser as false, so the listener is called by hand with true
        // to act like a finger drag that the app reacts to.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    static float volume(SeparadorActivity screen, int i) {
        return ((ExoPlayer) screen.mixer.players.get(i)).getVolume();
    }

    @Test
    public void storedStemsOpenOfflineWithTheirId() throws Exception {
        // The server is reachable again in finally because the same shared instance serves every
        // later test.
        server.down = true;
        try {
            String id = "0123456789abcdef0123456789abcdef";
            storedStems(id);
            SeparadorActivity screen = openStored(id, "Guardada");
            assertEquals(View.VISIBLE, screen.mixerPanel.getVisibility());
            // Opening the stored stems makes this id the mixer's key and the track that
            // EsperaSeparacion treats as open.
            assertEquals(id, MixerHolder.currentKey);
            assertEquals(4, screen.mixer.players.size());
            withText(screen.mixerPanel, "Batería");
            assertEquals(id, com.lorvevik.app.separar.EsperaSeparacion.currentTrackId);

            // An id with no folder on disk gets a message, and no retry button since there is
            // nothing to fetch again.
            SeparadorActivity missing = openStored("fedcba9876543210fedcba9876543210", "Borrada");
            assertEquals("Las pistas de esta canción ya no están en el teléfono.", missing.statusView.getText().toString());
            assertEquals(View.GONE, missing.retryButton.getVisibility());
        } finally {
            server.down = false;
        }
    }

    @Test
    public void aSongDeletedWithTheServerDownWaitsInPorBorrar() throws Exception {
        String id = "00112233445566778899aabbccddeeff";
        File dir = storedStems(id);
        SeparadorActivity screen = openStored(id, "Para borrar");
        // The server goes down only after opening, so it is the delete itself that cannot reach
        // it.
        server.down = true;
        try {
            withText(screen.mixerPanel, "Borrar canción para siempre").performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Wait.until("the screen to close", screen::isFinishing);
        } finally {
            server.down = false;
        }
        assertFalse(dir.exists());
        // Deleting also drops the mixer, leaving no current key.
        assertNull(MixerHolder.currentKey);
        // The id that could not be deleted on the server waits in por_borrar.txt for a later
        // retry.
        assertEquals(id, java.nio.file.Files.readString(new File(app.getFilesDir(), "separadas/por_borrar.txt").toPath()).trim());
        assertEquals(PermanentDeletion.resultMessage(DeleteStatus.SERVIDOR_PENDIENTE, "Para borrar"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void volumeMuteSoloAndSeekReachThePlayers() throws Exception {
        String id = "aaaaaaaaaaaaaaaabbbbbbbbbbbbbbbb";
        storedStems(id);
        SeparadorActivity screen = openStored(id, "Mezcla");
        // Muting stem 0 sets its player's volume to 0 and leaves the others at 1.
        stemRow(screen, 0).getChildAt(1).performClick();
        assertTrue(screen.mixer.muted[0]);
        assertEquals(0f, volume(screen, 0), 0f);
        assertEquals(1f, volume(screen, 1), 0f);

        // Volume progress is out of 100: 40 gives 0.4.
        drag((SeekBar) stemRow(screen, 1).getChildAt(0), 40);
        assertEquals(0.4f, volume(screen, 1), 0.001f);

        // Solo on stem 2 leaves only that player audible, including stem 1 with its 0.4 volume.
        stemRow(screen, 2).getChildAt(2).performClick();
        assertEquals(Integer.valueOf(2), screen.mixer.soloTrack);
        assertEquals(0f, volume(screen, 1), 0f);
        assertEquals(1f, volume(screen, 2), 0f);
        assertEquals(0f, volume(screen, 3), 0f);
        // Clicking solo again clears it: stem 1 returns to 0.4 and the muted stem 0 stays at 0.
        stemRow(screen, 2).getChildAt(2).performClick();
        assertNull(screen.mixer.soloTrack);
        assertEquals(0.4f, volume(screen, 1), 0.001f);
        assertEquals(0f, volume(screen, 0), 0f);

        Button play = (Button) withText(screen.mixerPanel, "Reproducir");
        // A seek on the progress bar moves every player to the same 3000 ms.
        drag((SeekBar) ((ViewGroup) play.getParent()).getChildAt(0), 3000);
        for (Object p : screen.mixer.players) assertEquals(3000, ((ExoPlayer) p).getCurrentPosition());

        // The play button toggles the mixer and reads "Pausa" while it plays.
        play.performClick();
        assertTrue(screen.mixer.isPlaying());
        assertEquals("Pausa", play.getText().toString());
        play.performClick();
        assertFalse(screen.mixer.isPlaying());
    }

    @Test
    public void transposeIsSavedAndRestoredPerSong() throws Exception {
        String id = "cccccccccccccccccccccccccccccccc";
        storedStems(id);
        SeparadorActivity screen = openStored(id, "Tono");
        TextView tone = withText(screen.mixerPanel, "Tono original");
        ViewGroup row = (ViewGroup) tone.getParent();
        // Child 2 of the row that holds the tone label raises the pitch by one semitone per click.
        row.getChildAt(2).performClick();
        row.getChildAt(2).performClick();
        assertEquals("Tono +2", tone.getText().toString());
        assertEquals(2, screen.mixer.semitones);
        ExoPlayer first = (ExoPlayer) screen.mixer.players.get(0);
        // Two semitones give a pitch factor of 2^(2/12), about 1.1225.
        assertEquals(Math.pow(2, 2 / 12.0), first.getPlaybackParameters().pitch, 0.001);
        // The transpose is saved per song under "tono_" plus the id.
        assertEquals(2, app.getSharedPreferences("acuafy_mezclador", 0).getInt("tono_" + id, 0));

        // Releasing the mixer forces the next open to build a new one, so the restored +2 has to
        // come from the saved preference.
        MixerHolder.INSTANCE.release();
        SeparadorActivity again = openStored(id, "Tono");
        assertEquals(2, again.mixer.semitones);
        withText(again.mixerPanel, "Tono +2");
    }

    @Test
    public void aFileIsSeparatedIntoFourStemsAndReachesTheMixer() throws Exception {
        File file = song(6);
        String id = sha32(file);
        // Opening with a file path instead of an id makes the screen upload and separate; the
        // boolean "seis" extra is false here.
        Intent intent = new Intent(app, SeparadorActivity.class).putExtra("ruta", file.getPath()).putExtra("titulo", "Mi canción").putExtra("seis", false);
        SeparadorActivity screen = Robolectric.buildActivity(SeparadorActivity.class, intent).setup().get();
        List<String> stages = new ArrayList<>();
        // Each distinct status text is collected while waiting, so the stages the screen showed
        // can be checked once the mixer appears.
        until("the mixer", 45000, () -> {
            String s = screen.statusView.getText().toString();
            if (!stages.contains(s)) stages.add(s);
            return screen.mixerPanel.getVisibility() == View.VISIBLE;
        });
        assertTrue(stages.toString(), stages.stream().anyMatch(s -> s.startsWith("Separando")));
        assertEquals(id, MixerHolder.currentKey);
        assertEquals(4, screen.mixer.players.size());
        File dir = new File(app.getFilesDir(), "separadas/" + id);
        // Each stem file must be non-empty, meaning it was really downloaded.
        for (String stem : new String[] {"voz", "bateria", "bajo", "otros"}) assertTrue(stem, new File(dir, stem + ".mp3").length() > 0);
        assertTrue(new File(dir, "analisis.json").isFile());
        assertTrue(new File(dir, "letra.json").isFile());
        assertEquals("listo", server.estado(id));
    }
    @Test
    public void aSharedAudioFileOpensTheSeparator() throws Exception {
        File file = song(2);
        // A share intent with a file URI, as another app would send it.
        Intent share = new Intent(Intent.ACTION_SEND).setType("audio/mpeg").putExtra(Intent.EXTRA_STREAM, android.net.Uri.fromFile(file));
        com.lorvevik.app.separar.AbrirAudioActivity opener = Robolectric.buildActivity(com.lorvevik.app.separar.AbrirAudioActivity.class, share).setup().get();
        Wait.until("the separator to open", opener::isFinishing);
        Intent next = shadowOf(opener).getNextStartedActivity();
        assertEquals(SeparadorActivity.class.getName(), next.getComponent().getClassName());
        File copy = new File(next.getStringExtra("ruta"));
        // The shared file is copied into files/importados and the separator is opened with the
        // copy's path.
        assertEquals(new File(app.getFilesDir(), "importados"), copy.getParentFile());
        // Equal hashes show the copy is byte for byte the shared file, so it gets the same song
        // id.
        assertEquals(sha32(file), sha32(copy));
        // The default is true, so only an extra set to false passes.
        assertFalse(next.getBooleanExtra("seis", true));
    }

    /** Runs the enqueued EsperaSeparacion the way WorkManager would once the network is up. */
    private androidx.work.ListenableWorker.Result runWorker(String id, String titulo) throws Exception {
        // The same input keys the app puts on its EsperaSeparacion job: id, titulo and seis.
        androidx.work.Data input = new androidx.work.Data.Builder().putString("id", id).putString("titulo", titulo).putBoolean("seis", false).build();
        // One thread serves both as the worker's background executor and as its task executor, and
        // is shut down after the result.
        java.util.concurrent.ExecutorService executor = java.util.concurrent.Executors.newSingleThreadExecutor();
        androidx.work.WorkerParameters params = new androidx.work.WorkerParameters(java.util.UUID.randomUUID(), input, java.util.Collections.emptyList(),
                new androidx.work.WorkerParameters.RuntimeExtras(), 0, 0, executor, kotlinx.coroutines.Dispatchers.getDefault(),
                new androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor(executor), new androidx.work.WorkerFactory() {
                    @Override
                    public androidx.work.ListenableWorker createWorker(android.content.Context c, String name, androidx.work.WorkerParameters p) {
                        return null;
                    }
                }, null, null);
        // startWork is called directly, without WorkManager scheduling, so the test decides when
        // the worker runs.
        com.google.common.util.concurrent.ListenableFuture<androidx.work.ListenableWorker.Result> result = new com.lorvevik.app.separar.EsperaSeparacion(app, params).startWork();
        until("the worker", 30000, result::isDone);
        executor.shutdown();
        return result.get();
    }

    @Test
    public void theWorkerSaysReadyToRehearseUnlessTheSongIsOpen() throws Exception {
        // Without this grant no notification can be posted and the notification check would have
        // nothing to read.
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        File file = song(4);
        String id = sha32(file);
        Intent intent = new Intent(app, SeparadorActivity.class).putExtra("ruta", file.getPath()).putExtra("titulo", "Para luego");
        org.robolectric.android.controller.ActivityController<SeparadorActivity> controller = Robolectric.buildActivity(SeparadorActivity.class, intent).setup();
        // The screen enqueues unique work named "separacion_" plus the id; the wait ends once
        // WorkManager lists it.
        until("the worker enqueued", 30000, () -> {
            try {
                return !androidx.work.WorkManager.getInstance(app).getWorkInfosForUniqueWork("separacion_" + id).get().isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Pausing and stopping the screen means the song is no longer open, which clears
        // currentTrackId.
        controller.pause().stop();
        assertNull(com.lorvevik.app.separar.EsperaSeparacion.currentTrackId);
        // The worker is run only once the server reports the job done, so it succeeds on its first
        // call.
        until("the separation", 30000, () -> "listo".equals(server.estado(id)));
        assertEquals(androidx.work.ListenableWorker.Result.success(), runWorker(id, "Para luego"));
        android.app.NotificationManager nm = app.getSystemService(android.app.NotificationManager.class);
        android.app.Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("«Para luego» está lista para ensayar", n.extras.getString(android.app.Notification.EXTRA_TITLE));
        // Tapping the notification must open the song by its id.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(id, open.getStringExtra("id"));
        assertTrue(new File(app.getFilesDir(), "separadas/" + id + "/otros.mp3").isFile());

        // Notifications are cleared so the second run can be checked for posting none.
        nm.cancelAll();
        until("the mixer", 30000, () -> controller.get().mixerPanel.getVisibility() == View.VISIBLE);
        // Starting the screen again marks this song as open.
        controller.start();
        assertEquals(id, com.lorvevik.app.separar.EsperaSeparacion.currentTrackId);
        // With the song open, the worker still succeeds but posts no notification.
        assertEquals(androidx.work.ListenableWorker.Result.success(), runWorker(id, "Para luego"));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }
    @Test
    public void aChordIsCorrectedAndWrittenBack() throws Exception {
        String id = "dddddddddddddddddddddddddddddddd";
        File dir = storedStems(id);
        SeparadorActivity screen = openStored(id, "Acordes");
        Wait.until("the chords", () -> screen.chordPanel.analysis != null);
        screen.chordPanel.chordView.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The picker lists 25 entries.
        assertEquals(25, dialog.getListView().getAdapter().getCount());
        // Twelve majors then twelve minors: 21 is A minor.
        dialog.getListView().performItemClick(null, 21, 21);
        org.json.JSONObject stored = new org.json.JSONObject(java.nio.file.Files.readString(new File(dir, "analisis.json").toPath()));
        // The stored analysis is flagged as edited, and the first chord has root 9 with the minor
        // flag set.
        assertTrue(stored.getBoolean("editado"));
        org.json.JSONObject first = stored.getJSONArray("acordes").getJSONObject(0);
        assertEquals(9, first.getInt("r"));
        assertTrue(first.getBoolean("m"));
        // The panel's in-memory analysis also changed, not only the file.
        assertEquals(9, (int) screen.chordPanel.analysis.getChords().get(0).root);
    }

    @Test
    public void aLyricLineIsEditedAndItsWordsRetimed() throws Exception {
        String id = "eeeeeeeeeeeeeeeeeeeeeeeeeeeeeeee";
        File dir = storedStems(id);
        SeparadorActivity screen = openStored(id, "Letra");
        Wait.until("the lyrics", () -> screen.lyricsPanel.timeline != null);
        screen.lyricsPanel.currentLineView.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first EditText in the dialog's window is the line editor, prefilled with the current
        // line.
        EditText input = views(dialog.getWindow().getDecorView(), EditText.class, v -> true).get(0);
        assertEquals("linea 1 de prueba", input.getText().toString());
        // Leading and trailing spaces are trimmed before saving.
        input.setText("  la primera de verdad ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        org.json.JSONObject stored = new org.json.JSONObject(java.nio.file.Files.readString(new File(dir, "letra.json").toPath()));
        org.json.JSONObject line = stored.getJSONArray("lineas").getJSONObject(0);
        assertEquals("la primera de verdad", line.getString("t"));
        // The edited line is split into 4 timed words; each word is an array whose index 2 holds
        // its text.
        assertEquals(4, line.getJSONArray("w").length());
        assertEquals("verdad", line.getJSONArray("w").getJSONArray(3).getString(2));
        assertEquals("la primera de verdad", ((LyricLine) screen.lyricsPanel.timeline.lines.get(0)).text);
    }
    @Test
    public void theLoopCountsInAndGoesBackToA() throws Exception {
        String id = "ffffffffffffffffffffffffffffffff";
        storedStems(id);
        SeparadorActivity screen = openStored(id, "Tramo");
        Button play = (Button) withText(screen.mixerPanel, "Reproducir");
        SeekBar progress = (SeekBar) ((ViewGroup) play.getParent()).getChildAt(0);
        drag(progress, 1000);
        withText(screen.mixerPanel, "A").performClick();
        // A B only 200 ms after A is not accepted, and loopEndMs stays null.
        drag(progress, 1200);
        withText(screen.mixerPanel, "B").performClick();
        assertNull(screen.loopPanel.loopEndMs);
        drag(progress, 3000);
        withText(screen.mixerPanel, "B").performClick();
        assertEquals("Repitiendo 0:01 – 0:03", screen.loopPanel.statusView.getText().toString());
        // Turns on the count-in that runs before each restart of the loop.
        withText(screen.mixerPanel, "Cuenta 1-2-3-4: no").performClick();

        play.performClick();
        // Passing B at 3000 ms ends the loop: playback pauses and the count-in starts.
        drag(progress, 3100);
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("Cuenta: 1", screen.loopPanel.statusView.getText().toString());
        assertFalse(screen.mixer.isPlaying());
        // Four beats at the analysis' 120 BPM.
        ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(screen.mixer.isPlaying());
        long at = screen.mixer.getPosition();
        // After the count-in, playback resumes from A at 1000 ms, and the 1500 ms bound allows for
        // time played since.
        assertTrue(String.valueOf(at), at >= 1000 && at < 1500);
        assertEquals("Repitiendo 0:01 – 0:03", screen.loopPanel.statusView.getText().toString());
    }

    @Test
    public void theTunerShowsA4ForA440HzTone() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Sample counter kept across reads so the sine stays continuous from one buffer to the
            // next.
            long n;

            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                // 440 Hz at 44100 samples per second, amplitude 12000 out of 32767.
                for (int i = 0; i < sizeInShorts; i++, n++) audioData[offsetInShorts + i] = (short) (12000 * Math.sin(2 * Math.PI * 440 * n / 44100.0));
                return sizeInShorts;
            }
        });
        // A bare FragmentActivity supplies the lifecycle scope the tuner's coroutine runs in.
        androidx.fragment.app.FragmentActivity host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        TextView big = new TextView(host);
        TextView small = new TextView(host);
        android.widget.ProgressBar bar = new android.widget.ProgressBar(host, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        // launchTuner is a suspend function, so it is started through BuildersKt.launch; the
        // lambda passes on the continuation it receives.
        kotlinx.coroutines.Job job = kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(host),
                kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT,
                (scope, c) -> TunerLauncherKt.launchTuner(small, big, host, bar, c));
        Wait.until("a note", () -> small.getText().toString().startsWith("A4"));
        // The tuner loop is stopped once a note shows, so it does not keep reading audio after the
        // test.
        job.cancel(null);
        assertEquals("La", big.getText().toString());
        assertTrue(small.getText().toString(), small.getText().toString().endsWith("✓ afinada"));
        // The bar is at about half of 100 for a tone that is in tune, within 5.
        assertEquals(50, bar.getProgress(), 5);
    }
    @Test
    public void theVoiceIsSplitIntoLeadAndBacking() throws Exception {
        File file = song(4);
        String id = sha32(file);
        // Separates through SeparationManager with no screen open, then opens the result as a
        // stored song.
        kotlinx.coroutines.Deferred<SeparationOutcome> run = SeparationManager.INSTANCE.obtainSeparation(app, file, "Voces", false, false);
        until("the separation", 30000, run::isCompleted);
        SeparadorActivity screen = openStored(id, "Voces");
        withText(screen.mixerPanel, "Dividir voces: principal y coros").performClick();
        // The split succeeds when the mixer grows from four players to five.
        until("the split", 30000, () -> screen.mixer.players.size() == 5);
        withText(screen.mixerPanel, "Voz principal");
        withText(screen.mixerPanel, "Coros");
        assertEquals("Listo: ahora tienes «Voz principal» y «Coros».", ShadowToast.getTextOfLatestToast());
        File dir = new File(app.getFilesDir(), "separadas/" + id);
        assertTrue(new File(dir, "voces.json").isFile());
        // Once split, the button that offers the split is gone.
        assertTrue(views(screen.mixerPanel, TextView.class, v -> v.getText().toString().startsWith("Dividir voces")).isEmpty());
    }
    @Test
    public void aTakeIsRecordedOverTheTrackAndPlaysAtItsOffset() throws Exception {
        // Recording needs this permission; without it no take would be started.
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        String id = "cdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcd";
        storedStems(id);
        SeparadorActivity screen = openStored(id, "Toma");
        SeekBar progress = (SeekBar) ((ViewGroup) withText(screen.mixerPanel, "Reproducir").getParent()).getChildAt(0);
        drag(progress, 2000);
        // Recording starts playback from the current 2000 ms position.
        withText(screen.mixerPanel, "● Grabar").performClick();
        assertTrue(screen.mixer.isPlaying());
        File take = screen.overdubPanel.lastTake;
        // The take's file name ends with the start offset in ms, here 2000, before the extension.
        assertTrue(take.getName(), take.getName().matches("toma_\\d+_2000\\.m4a"));
        assertEquals(new File(app.getFilesDir(), "separadas/" + id + "/tomas"), take.getParentFile());
        drag(progress, 5000);
        withText(screen.mixerPanel, "■ Detener").performClick();
        assertFalse(screen.mixer.isPlaying());

        // Playing the take seeks the mixer back to the take's 2000 ms offset and plays the take
        // alongside it.
        withText(screen.mixerPanel, "▶ Mi toma").performClick();
        assertTrue(screen.mixer.isPlaying());
        assertEquals(2000, screen.mixer.getPosition());
        ExoPlayer takePlayer = screen.overdubPanel.player;
        assertEquals(android.net.Uri.fromFile(take), takePlayer.getCurrentMediaItem().localConfiguration.uri);
        assertTrue(takePlayer.getPlayWhenReady());
    }
    @Test
    public void sixStemsTakeTheirOwnIdAndKeepTheFourStemOnesApart() throws Exception {
        File file = song(3);
        // The true argument asks for six stems; abrir only starts an activity, so the test builds
        // it from that intent.
        SeparadorActivity.abrir(app, file.getPath(), "Seis", true);
        Intent intent = shadowOf(app).getNextStartedActivity();
        SeparadorActivity screen = Robolectric.buildActivity(SeparadorActivity.class, intent).setup().get();
        until("the mixer", 45000, () -> screen.mixerPanel.getVisibility() == View.VISIBLE);
        StringBuilder hex = new StringBuilder();
        // Six-stem id: SHA-256 of the four-stem id with ":6" appended (UTF-8), cut to 32 hex
        // characters, so both separations of one file get different keys.
        for (byte b : MessageDigest.getInstance("SHA-256").digest((sha32(file) + ":6").getBytes(java.nio.charset.StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        String id = hex.substring(0, 32);
        assertEquals(id, MixerHolder.currentKey);
        assertEquals(6, screen.mixer.players.size());
        withText(screen.mixerPanel, "Guitarra");
        withText(screen.mixerPanel, "Piano");
        assertEquals("listo", server.estado(id));
        // No job exists under the plain file hash, so the six-stem request did not also start a
        // four-stem one.
        assertNull(server.estado(sha32(file)));
    }
    @Test
    public void aRefusedUploadShowsTheErrorWithRetryAndLeavesTheInProgressList() throws Exception {
        File mp3 = song(2);
        // The mp3 is renamed to a .txt name so the upload is refused as an unsupported format.
        File file = new File(mp3.getParentFile(), "notas.txt");
        assertTrue(mp3.renameTo(file));
        Intent intent = new Intent(app, SeparadorActivity.class).putExtra("ruta", "file://" + file.getPath()).putExtra("titulo", "Notas");
        SeparadorActivity screen = Robolectric.buildActivity(SeparadorActivity.class, intent).setup().get();
        Wait.until("the error", () -> screen.retryButton.getVisibility() == View.VISIBLE);
        assertEquals(SeparadorClient.INSTANCE.errorMessage("formato_no_admitido"), screen.statusView.getText().toString());
        assertEquals(View.GONE, screen.mixerPanel.getVisibility());
        assertNull(server.estado(sha32(file)));
        // The failed job is removed from SeparationManager's list of running tasks.
        Wait.until("the list of separations in progress", () -> SeparationManager.INSTANCE.getTasksFlow().getValue().isEmpty());

        screen.retryButton.performClick();
        // The retry button hides as soon as it is clicked, and then the same error comes back.
        assertEquals(View.GONE, screen.retryButton.getVisibility());
        Wait.until("the error again", () -> screen.retryButton.getVisibility() == View.VISIBLE);
        assertEquals(SeparadorClient.INSTANCE.errorMessage("formato_no_admitido"), screen.statusView.getText().toString());
    }
}
