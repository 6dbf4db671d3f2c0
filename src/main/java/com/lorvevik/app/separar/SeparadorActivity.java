/*
 * Shows one song either as a stem-separation progress screen or as a multi-track mixer, depending
 * on the Intent extras. If an "id" extra is present, the stored stem files are listed and passed
 * straight to showMixer. Otherwise the "ruta" file goes to SeparationManager, and a
 * lifecycle-scoped SeparationResultTask waits on the Deferred result. showMixer reuses or replaces
 * the MultiTrackPlayer kept in MixerHolder, then rebuilds every panel inside mixerPanel, and
 * clearSessions cancels and detaches those panels. buildLayout must run before loadSong, because
 * loadSong and showError write to the views that buildLayout assigns.
 */
package com.lorvevik.app.separar;

import com.lorvevik.app.R;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Deferred;

import kotlin.ranges.RangesKt;

import androidx.core.view.ViewCompat;

import kotlin.math.MathKt;
import app.diagram.DiagramPanel;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.LifecycleCoroutineScope;

import callbacks.SystemBarsInsetsListener;

import clicks.LyricsClickListener;

import com.google.android.material.button.MaterialButton;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.collections.MapsKt;

import app.playback.PlaybackManager;

import app.recording.ActivityClickListener;
import app.recording.ChordLoadTask;
import app.recording.ChordPanelClickListener;
import app.recording.ClickHandler;
import app.recording.ColorSupplier;
import app.recording.DiagramView;
import app.recording.DispatchRunnable;
import app.recording.ExportClickListener;
import app.recording.JsonUpdateCallback;
import app.recording.LoopControlClickListener;
import app.recording.LoopPanel;
import app.recording.LoopProgressTask;
import app.recording.LyricsLoader;
import app.recording.LyricsPanel;
import app.recording.Metronome;
import app.recording.MixerHolder;
import app.recording.ChordPanel;
import app.recording.MultiTrackPlayer;
import app.recording.TempoAction;
import app.recording.PlaybackProgressTask;
import app.recording.PlayerClickAction;
import app.recording.ProgressForwarder;
import app.recording.RecordButtonListener;
import app.recording.RecordingPanel;
import app.recording.SeekBarListener;
import app.recording.SeparadorClient;
import app.recording.SeparationManager;
import app.recording.SeparationResultTask;
import app.recording.StemButtonClickListener;
import app.recording.ToggleClickHandler;
import app.recording.TitleCleaner;
import app.recording.MuteClickListener;
import app.recording.ViewActionListener;

import kotlin.jvm.internal.Intrinsics;

import kotlin.io.FilesKt;

import widgets.PlayButtonReset;

import kotlin.jvm.functions.Function0;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;

/**
 * Pantalla del separador: muestra el estado de la separación y, cuando
 * termina, un mezclador multi-pista + reproducción multi-pista.
 */
public final class SeparadorActivity extends AppCompatActivity {

    /**
     * Reads the song extras into fields, then builds the views, pauses PlaybackManager and starts
     * loading, in that order, so loadSong finds its views already assigned.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        String titulo = getIntent().getStringExtra("titulo");
        // A missing "titulo" extra is treated as an empty string before cleaning, so songTitle is
        // never null.
        songTitle = TitleCleaner.clean(titulo == null ? "" : titulo);
        songId = getIntent().getStringExtra("id");
        sixStems = getIntent().getBooleanExtra("seis", false);
        String ruta = getIntent().getStringExtra("ruta");
        sourceFile = ruta != null ? new File(kotlin.text.StringsKt.removePrefix(ruta, "file://")) : null;

        // buildLayout reads songId and songTitle for the header, so it has to come after the
        // extras are read.
        setContentView(buildLayout());
        PlaybackManager.pause();
        loadSong();
    }

    /**
     * Cancels any pending separation job and tears down the panels; the MultiTrackPlayer itself
     * stays in MixerHolder, and clearSessions only clears its callbacks.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (loadJob != null) loadJob.cancel(null);
        clearSessions();
    }

    /**
     * Reuses this instance for another song: the old job and panels are torn down first, then the
     * same extra parsing and loading as onCreate run with the new Intent.
     */
    @Override
    public final void onNewIntent(Intent nuevo) {
        super.onNewIntent(nuevo);
        // setIntent makes later getIntent calls return the new extras instead of the ones that
        // first started the screen.
        setIntent(nuevo);
        if (loadJob != null) loadJob.cancel(null);
        clearSessions();
        String titulo = nuevo.getStringExtra("titulo");
        songTitle = TitleCleaner.clean(titulo == null ? "" : titulo);
        songId = nuevo.getStringExtra("id");
        sixStems = nuevo.getBooleanExtra("seis", false);
        String ruta = nuevo.getStringExtra("ruta");
        sourceFile = ruta != null ? new File(kotlin.text.StringsKt.removePrefix(ruta, "file://")) : null;
        // Cleared so the stored-stems id of the previous song is not republished; loadSong sets it
        // again only when the new Intent carries an "id".
        cachedSongId = null;
        // El próximo onStart pondrá la de ESTA canción.
        setContentView(buildLayout());
        loadSong();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Publishes the current song id while the screen is started; it stays null for songs
        // opened through the separation path.
        EsperaSeparacion.currentTrackId = cachedSongId;
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Clears the published id so that no track counts as current while this screen is stopped.
        EsperaSeparacion.currentTrackId = null;
    }

    /**
     * Carga la canción: con pistas ya en caché → mezclador directo; si no,
     * separa (reportando progreso) y después carga el mezclador.
     */
    public final void loadSong() {
        // Hides a retry button left from an earlier error, because this call is the retry itself.
        retryButton.setVisibility(View.GONE);
        // Only one load runs at a time: an earlier separation job is cancelled so its result
        // cannot overwrite the views for this load.
        if (loadJob != null) loadJob.cancel(null);
        String id = songId;
        // A stored-song id takes priority over sourceFile; this branch never separates anything
        // and returns before the separation code.
        if (id != null) {
            cachedSongId = id;
            EsperaSeparacion.currentTrackId = id;
            // A null result means the stem files for this id can no longer be found.
            List stems = SeparadorClient.listStemFiles(this, id);
            if (stems == null) {
                showError("Las pistas de esta canción ya no están en el teléfono.");
                // showError has just made the retry button visible; it is hidden again, so the
                // stored-stems case offers no retry.
                retryButton.setVisibility(View.GONE);
            } else {
                showMixer(id, (List) stems);
            }
            return;
        }
        File source = sourceFile;
        if (source == null) {
            showError("El archivo de la canción no existe. Descárgala de nuevo.");
            return;
        }
        // The Deferred comes from SeparationManager, and sixStems selects the six-stem or
        // four-stem separation.
        Deferred deferred = SeparationManager.INSTANCE.obtainSeparation(this, source, songTitle, sixStems, false);
        // The key is built from the same source file and stem count, and it is passed to the
        // result task next to the Deferred.
        String key = SeparationManager.cacheKey(source, sixStems);
        // Runs in the activity's lifecycleScope, so the task is cancelled when the activity is
        // destroyed; keeping it in loadJob lets loadSong, onNewIntent and onDestroy cancel it
        // earlier.
        loadJob = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SeparationResultTask(deferred, this, key, null));
    }

    /**
     * Swaps the progress display for an error: the message is shown in the error color, the
     * progress bar is hidden and the retry button is made visible.
     */
    public final void showError(String message) {
        statusView.setText(message);
        statusView.setTextColor(getColor(R.color.status_error));
        progressBar.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
    }

    /**
     * Maps the stem name (its file name without extension) to its label. Names not in this
     * table are shown as they are.
     */
    public static final Object instrumentLabels = MapsKt.mapOf(
            new Pair("voz", "Voz"),
            new Pair("bateria", "Batería"),
            new Pair("bajo", "Bajo"),
            new Pair("guitarra", "Guitarra"),
            new Pair("piano", "Piano"),
            new Pair("otros", "Otros instrumentos"),
            new Pair("voz_principal", "Voz principal"),
            new Pair("coros", "Coros"));
    /**
     * Input file for separation; it is null when the screen was opened with a stored-song id.
     */
    public File sourceFile;
    /**
     * Only set by Intents built with buildNewSongIntent; a non-null value makes loadSong skip
     * separation and makes buildLayout show the "Mis pistas" title.
     */
    public String songId;
    /**
     * Taken from the "seis" extra, which defaults to false; it selects the stem count and is part
     * of the separation cache key.
     */
    public boolean sixStems;
    /**
     * The id that onStart publishes as the current track; loadSong fills it only in the
     * stored-stems branch.
     */
    public String cachedSongId;
    /**
     * The three colors are resolved by ColorSupplier modes 0, 1 and 2 on first use, so the theme
     * is not read until a view needs a color.
     */
    public final Lazy accentColor = LazyKt.lazy(new ColorSupplier(this, 0));
    public final Lazy textColor = LazyKt.lazy(new ColorSupplier(this, 1));
    public final Lazy mutedColor = LazyKt.lazy(new ColorSupplier(this, 2));
    /**
     * Starts empty so buildLayout and showMixer never see a null title.
     */
    public String songTitle = "";
    /**
     * loadJob tracks the separation task and playbackJob tracks the progress updater; each one is
     * cancelled before it is replaced.
     */
    public Job loadJob, playbackJob;
    public TextView statusView;
    public ProgressBar progressBar;
    public MaterialButton retryButton;
    /**
     * Hidden container that showMixer clears and fills again for each song.
     */
    public LinearLayout mixerPanel;
    /**
     * The same player object is also held in MixerHolder.mixerState, which outlives this activity.
     */
    public MultiTrackPlayer mixer;
    public ChordPanel chordPanel;
    public LyricsPanel lyricsPanel;
    public LoopPanel loopPanel;
    public RecordingPanel overdubPanel;

    /**
     * The lazy value holds a boxed number, which is unboxed to a color int on each call.
     */
    public final int getAccentColor() {
        return ((Number) accentColor.getValue()).intValue();
    }

    public final int getTextColor() {
        return ((Number) textColor.getValue()).intValue();
    }

    public final int getMutedColor() {
        return ((Number) mutedColor.getValue()).intValue();
    }

    /**
     * Redraws one track's solo and mute buttons from the player state. The solo button is filled
     * with the accent color only when soloTrack equals index, and the mute button turns red when
     * muted[index] is set; otherwise the tint is 0, which is transparent. For example, with
     * soloTrack 2, track 2 gets the accent fill with dark text, while tracks 0 and 1 stay
     * outlined. A null soloTrack means that no track is soloed.
     */
    public static final void updateTrackButtons(int index, MaterialButton soloButton, MaterialButton muteButton,
            SeparadorActivity activity, MultiTrackPlayer player) {
        Integer solo = player.soloTrack;
        soloButton.setBackgroundTintList(ColorStateList.valueOf(
                solo != null && solo.intValue() == index ? activity.getAccentColor() : 0));
        Integer soloNow = player.soloTrack;
        soloButton.setTextColor(soloNow != null && soloNow.intValue() == index
                ? activity.getColor(R.color.bg_dark) : activity.getTextColor());
        muteButton.setBackgroundTintList(ColorStateList.valueOf(
                player.muted[index] ? activity.getColor(R.color.status_error) : 0));
    }

    /** Abre la pantalla para separar el archivo ruta en 4 pistas, o en 6 si seis. */
    public static final void abrir(Context ctx, String ruta, String titulo, boolean seis) {
        // The Intent carries "ruta", "titulo" and "seis" but no "id", so loadSong takes the
        // separation path.
        Intent intent = new Intent(ctx, SeparadorActivity.class).putExtra("ruta", ruta).putExtra("titulo", titulo).putExtra("seis", seis);
        // Outside an Activity, such as from a service or a notification context, Android requires
        // FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(ctx instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /** Abre el mezclador con las pistas ya guardadas de la canción id. */
    public static final void open(Context ctx, String id, String titulo) {
        ctx.startActivity(buildNewSongIntent(ctx, id, titulo));
    }

    /** Intent de las pistas guardadas de id; también lo usa el aviso "lista para ensayar". */
    public static final Intent buildNewSongIntent(Context ctx, String id, String titulo) {
        // No "ruta" or "seis" extra is set, so sixStems reads as false and loadSong goes straight
        // to the stored stems for id.
        Intent intent = new Intent(ctx, SeparadorActivity.class).putExtra("id", id).putExtra("titulo", titulo);
        if (!(ctx instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** The starters as Kotlin callers reach them through the companion object. */
    public static final Companion Companion = new Companion();

    /**
     * Each method only forwards to the static method with the same name.
     */
    public static final class Companion {
        public final void abrir(Context ctx, String ruta, String titulo, boolean seis) {
            SeparadorActivity.abrir(ctx, ruta, titulo, seis);
        }

        public final void open(Context ctx, String id, String titulo) {
            SeparadorActivity.open(ctx, id, titulo);
        }

        public final Intent buildNewSongIntent(Context ctx, String id, String titulo) {
            return SeparadorActivity.buildNewSongIntent(ctx, id, titulo);
        }
    }

    /** formatTime for this screen. */
    public final String formatTime(long millis) {
        // Forwards to the static version, which ignores the activity argument.
        return formatTime(this, millis);
    }

    /** Milisegundos como "m:ss". */
    public static final String formatTime(SeparadorActivity activity, long millis) {
        // Integer division drops the sub-second part, and minutes are not capped: 125400 ms gives
        // 125 s, which is "2:05", and 3723000 ms gives "62:03".
        long seconds = millis / 1000;
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    /** Fila "− valor +" para los controles de tono y velocidad. */
    public static final LinearLayout buildStepperRow(SeparadorActivity activity, TextView toneLabel,
            MultiTrackPlayer player, TextView speedLabel, Function0 decrease, TextView valueLabel, Function0 increase) {
        // Builds a horizontal row of minus button, value label and plus button. ToggleClickHandler
        // mode 0 runs decrease and mode 1 runs increase, and both handlers get the tone and speed
        // labels. Gravity 16 is Gravity.CENTER_VERTICAL.
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(16);
        View minusButton = activity.makeButton("\u2212");
        minusButton.setOnClickListener(new ToggleClickHandler(decrease, toneLabel, player, speedLabel, 0));
        row.addView(minusButton);
        row.addView(valueLabel);
        View plusButton = activity.makeButton("+");
        plusButton.setOnClickListener(new ToggleClickHandler(increase, toneLabel, player, speedLabel, 1));
        row.addView(plusButton);
        return row;
    }

    public final void showMixer(String id, List stems) {
        // The mixer replaces the status text and progress bar, so both are hidden.
        statusView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        // Stops the progress updater of an earlier mixer before a new one is started further down.
        if (playbackJob != null) playbackJob.cancel(null);

        MixerHolder mixerHolder = MixerHolder.INSTANCE;
        String titulo = songTitle;
        MultiTrackPlayer player;
        // MixerHolder is shared across activity instances, so its key, stem list and player are
        // read and replaced together under its lock.
        synchronized (mixerHolder) {
            player = MixerHolder.mixerState;
            // The player is reused only when it exists for the same id and an equal stem list,
            // which keeps playback, volumes and mutes across a rebuilt screen.
            boolean mismaBase = player != null
                    && Intrinsics.areEqual(MixerHolder.currentKey, id)
                    && Intrinsics.areEqual(MixerHolder.queued, stems);
            if (!mismaBase) {
                // Any other case releases the held player before a new one is built from these
                // stems.
                mixerHolder.release();
                player = new MultiTrackPlayer(this, stems);
                MixerHolder.currentKey = id;
                MixerHolder.queued = stems;
                MixerHolder.mixerState = player;
            }
            // The title is updated even when the player is reused.
            MixerHolder.currentTitle = titulo;
        }
        mixer = player;

        // Removes the views of any earlier mixer, because every part below is added again.
        mixerPanel.removeAllViews();
        mixerPanel.setVisibility(View.VISIBLE);
        // The old chord panel's refresh and metronome jobs are cancelled and its metronome sound
        // pool is released before a new panel takes over.
        ChordPanel oldChords = chordPanel;
        if (oldChords != null) {
            if (oldChords.getRefreshJob() != null) oldChords.getRefreshJob().cancel(null);
            if (oldChords.metronomeJob != null) oldChords.metronomeJob.cancel(null);
            Metronome metronome = oldChords.metronome;
            if (metronome != null) metronome.pool.release();
            oldChords.metronome = null;
        }
        LifecycleCoroutineScope chordScope = LifecycleOwnerKt.getLifecycleScope(this);
        ChordPanel chords = new ChordPanel(this, chordScope, player, id);
        View chordView = chords.chordView;
        // The ChordPanelClickListener mode number picks the action: 0 for the chord view, 1 for
        // the metronome, 2 for notation, 3 for diagrams and 4 and 5 for the BPM buttons.
        chordView.setOnClickListener(new ChordPanelClickListener(chords, 0));
        chords.metronomeButton.setOnClickListener(new ChordPanelClickListener(chords, 1));
        MaterialButton notationButton = chords.notationButton;
        // The label shows the notation currently in use, solfège or letter names.
        notationButton.setText(chords.latino ? "Do Re Mi" : "C D E");
        notationButton.setOnClickListener(new ChordPanelClickListener(chords, 2));
        chords.diagramButton.setOnClickListener(new ChordPanelClickListener(chords, 3));
        chords.bpmUpButton.setOnClickListener(new ChordPanelClickListener(chords, 4));
        chords.bpmDownButton.setOnClickListener(new ChordPanelClickListener(chords, 5));
        // Chord data is loaded in a coroutine, so the panel is shown before its content arrives.
        BuildersKt.launch(chordScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ChordLoadTask(chords, null));
        LinearLayout chordLayout = new LinearLayout(this);
        chordLayout.setOrientation(LinearLayout.VERTICAL);
        chordLayout.setPadding(0, chords.dp(8), 0, chords.dp(8));
        chordLayout.addView(chords.headerView);
        chordLayout.addView(chordView);
        chordLayout.addView(chords.nextChordView);
        DiagramPanel diagrams = chords.diagramView;
        // Fixed height of 130 dp converted with screen density; at density 2.0 the diagram row is
        // 260 px tall.
        int diagramHeight = MathKt.roundToInt(130 * diagrams.context.getResources().getDisplayMetrics().density);
        // -1 is MATCH_PARENT, so the diagram fills the width.
        LinearLayout.LayoutParams diagramParams = new LinearLayout.LayoutParams(-1, diagramHeight);
        View diagramView = diagrams.view;
        diagramView.setLayoutParams(diagramParams);
        chordLayout.addView(diagramView);
        chordLayout.addView(chords.controlsLayout);
        mixerPanel.addView(chordLayout);
        chordPanel = chords;
        LyricsPanel oldLyrics = lyricsPanel;
        // Cancels the earlier lyrics job so it no longer drives lyrics views that were just
        // removed.
        if (oldLyrics != null && oldLyrics.job != null) oldLyrics.job.cancel(null);
        LifecycleCoroutineScope lyricsScope = LifecycleOwnerKt.getLifecycleScope(this);
        LyricsPanel lyrics = new LyricsPanel(this, lyricsScope, player, id);
        View lyricsView = lyrics.currentLineView;
        lyricsView.setOnClickListener(new LyricsClickListener(lyrics, 4));
        // Lyrics are loaded in a coroutine in the same lifecycle scope as the chord panel.
        BuildersKt.launch(lyricsScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LyricsLoader(lyrics, null));
        LinearLayout lyricsLayout = new LinearLayout(this);
        lyricsLayout.setOrientation(LinearLayout.VERTICAL);
        lyricsLayout.setPadding(0, lyrics.dpToPx(8), 0, lyrics.dpToPx(8));
        lyricsLayout.addView(lyrics.statusView);
        lyricsLayout.addView(lyrics.previousLineView);
        lyricsLayout.addView(lyricsView);
        lyricsLayout.addView(lyrics.nextLineView);
        mixerPanel.addView(lyricsLayout);
        lyricsPanel = lyrics;
        // stemIndex is the zero-based position in stems. The same index addresses player.volumes
        // and player.muted, so the stem order must match the order the player was built with.
        Iterator stemIterator = stems.iterator();
        int stemIndex = 0;
        while (stemIterator.hasNext()) {
            Object item = stemIterator.next();
            // nextIndex is computed first so stemIndex stays fixed for all the listeners built in
            // this pass.
            int nextIndex = stemIndex + 1;
            File stem = (File) item;
            // The label lookup uses the file name without its extension: "bateria.mp3" becomes
            // "Batería", and an unknown "sintes.wav" is shown as "sintes".
            String nombre = (String) ((Map) instrumentLabels).get(FilesKt.getNameWithoutExtension(stem));
            if (nombre == null) nombre = FilesKt.getNameWithoutExtension(stem);
            MaterialButton soloBtn = makeButton("S");
            MaterialButton muteBtn = makeButton("M");
            // Solo and mute listeners capture this stem's index, and the mute listener also gets
            // both buttons so it can redraw them.
            soloBtn.setOnClickListener(new ViewActionListener(player, stemIndex, this));
            muteBtn.setOnClickListener(new MuteClickListener(stemIndex, soloBtn, muteBtn, this, player));
            // Draws the initial button state from the player, which may be reused with solo or
            // mute already set.
            updateTrackButtons(stemIndex, soloBtn, muteBtn, this, player);
            SeekBar volumeSeek = new SeekBar(this);
            volumeSeek.setMax(100);
            // Player volumes are scaled to the 0–100 seek range: 0.75 becomes 75.
            volumeSeek.setProgress(MathKt.roundToInt(player.volumes[stemIndex] * 100));
            volumeSeek.setProgressTintList(ColorStateList.valueOf(getAccentColor()));
            volumeSeek.setThumbTintList(ColorStateList.valueOf(getAccentColor()));
            // Width 0 with weight 1 lets the seek bar take all the row space not used by the two
            // buttons.
            volumeSeek.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
            // SeekBarListener mode 1 forwards changes to JsonUpdateCallback mode 2 for this stem's
            // index.
            volumeSeek.setOnSeekBarChangeListener(new SeekBarListener(new JsonUpdateCallback(player, stemIndex, 2), 1));
            LinearLayout trackRow = new LinearLayout(this);
            trackRow.setOrientation(LinearLayout.VERTICAL);
            trackRow.setPadding(0, dp(10), 0, dp(4));
            // The row carries a DispatchRunnable bound to this track's buttons and index as its
            // tag.
            trackRow.setTag(new DispatchRunnable(stemIndex, soloBtn, muteBtn, this, player));
            trackRow.addView(makeTextView(nombre, 15.0f, getTextColor(), true));
            Context context = trackRow.getContext();
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(16);
            row.addView(volumeSeek);
            row.addView(muteBtn);
            row.addView(soloBtn);
            trackRow.addView(row);
            mixerPanel.addView(trackRow);
            stemIndex = nextIndex;
        }
        List vocesDetalle = SeparadorClient.VOCES_DETALLE;
        // Offers the split-voices button only when at least one of the VOCES_DETALLE stems is
        // missing from the separation directory.
        if (vocesDetalle == null || !vocesDetalle.isEmpty()) {
            // El botón sólo aparece si falta alguna de las pistas de voz divididas.
            for (String nombreVoz : (List<String>) vocesDetalle) {
                // Each expected vocal stem is looked for as "<name>.mp3" inside this song's
                // separation directory.
                File voiceFile = new File(SeparadorClient.INSTANCE.getSeparationDir(this, id), nombreVoz + ".mp3");
                // A file that is missing or zero bytes long counts as absent.
                if (!voiceFile.isFile() || voiceFile.length() <= 0) {
                    MaterialButton splitButton = new MaterialButton(this, null, com.google.android.material.R.attr.materialButtonOutlinedStyle);
                    splitButton.setText("Dividir voces: principal y coros");
                    splitButton.setAllCaps(false);
                    splitButton.setTextColor(getTextColor());
                    splitButton.setStrokeColor(ColorStateList.valueOf(getAccentColor()));
                    splitButton.setOnClickListener(new StemButtonClickListener(splitButton, this, id));
                    mixerPanel.addView(splitButton);
                    // Stops after the first missing stem, so at most one split button is added.
                    break;
                }
            }
        }
        TextView timeView = makeTextView("0:00 / 0:00", 13.0f, getMutedColor(), false);
        SeekBar seekBar = new SeekBar(this);
        seekBar.setProgressTintList(ColorStateList.valueOf(getAccentColor()));
        seekBar.setThumbTintList(ColorStateList.valueOf(getAccentColor()));
        // ProgressForwarder mode 1 passes seek-bar moves to the player.
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(new ProgressForwarder(player, 1), 1));
        MaterialButton playPause = new MaterialButton(this, null);
        // The label follows the player's real state, which matters when a playing player was
        // reused.
        playPause.setText(player.isPlaying() ? "Pausa" : "Reproducir");
        playPause.setAllCaps(false);
        playPause.setBackgroundTintList(ColorStateList.valueOf(getAccentColor()));
        playPause.setTextColor(getColor(R.color.bg_dark));
        playPause.setOnClickListener(new ClickHandler(player, 0, playPause));
        // Replaces any earlier onFinished handler, so only this screen's play button is reset when
        // playback ends.
        player.onFinished = new PlayButtonReset(playPause, 1);
        if (playbackJob != null) playbackJob.cancel(null);
        // PlaybackProgressTask keeps the seek bar and the time text in step with the player for as
        // long as the lifecycle scope lasts.
        playbackJob = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PlaybackProgressTask(player, seekBar, timeView, this, null));
        LinearLayout trackControl = new LinearLayout(this);
        trackControl.setOrientation(LinearLayout.VERTICAL);
        trackControl.setPadding(0, dp(20), 0, 0);
        trackControl.addView(seekBar);
        timeView.setGravity(8388613);
        trackControl.addView(timeView);
        trackControl.addView(playPause);
        mixerPanel.addView(trackControl);
        // The saved semitone shift is read per song from "acuafy_mezclador" with the key
        // "tono_<id>", and it defaults to 0; saveTone writes the same key.
        int guardado = getSharedPreferences("acuafy_mezclador", 0).getInt("tono_".concat(id), 0);
        // Clamped to ±6 semitones: a stored 9 becomes 6 and -8 becomes -6.
        int tono = RangesKt.coerceIn(guardado, -6, 6);
        // The player is only changed when the stored tone differs from its current value, so a
        // reused player already at that tone is left alone.
        if (tono != player.semitones) player.setSemitones(tono);
        TextView label = makeTextView("", 14.0f, getTextColor(), false);
        label.setGravity(17);
        label.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
        TextView speedLabel = makeTextView("", 14.0f, getTextColor(), false);
        speedLabel.setGravity(17);
        speedLabel.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
        updateLabels(label, player, speedLabel);
        // The player reports later changes through onChange, which rewrites both labels.
        player.onChange = new PlayerClickAction(label, player, speedLabel);
        LinearLayout stepperRows = new LinearLayout(this);
        stepperRows.setOrientation(LinearLayout.VERTICAL);
        stepperRows.setPadding(0, dp(16), 0, 0);
        // The tone row uses PlayerClickAction modes 0 and 1, which get the song id; the speed row
        // below uses TempoAction modes 0 and 1.
        stepperRows.addView(buildStepperRow(this, label, player, speedLabel, new PlayerClickAction(player, this, id, 0), label, new PlayerClickAction(player, this, id, 1)));
        stepperRows.addView(buildStepperRow(this, label, player, speedLabel, new TempoAction(player, 0), speedLabel, new TempoAction(player, 1)));
        mixerPanel.addView(stepperRows);
        MaterialButton exportButton = new MaterialButton(this, null, com.google.android.material.R.attr.materialButtonOutlinedStyle);
        exportButton.setText("Exportar a Música / compartir");
        exportButton.setAllCaps(false);
        exportButton.setTextColor(getTextColor());
        exportButton.setStrokeColor(ColorStateList.valueOf(getAccentColor()));
        // Export gets the stem list and the player; ExportClickListener mode 0 handles the click.
        exportButton.setOnClickListener(new ExportClickListener(this, stems, player, 0));
        mixerPanel.addView(exportButton);
        MaterialButton deleteButton = new MaterialButton(this, null, com.google.android.material.R.attr.materialButtonOutlinedStyle);
        deleteButton.setText("Borrar canción para siempre");
        deleteButton.setAllCaps(false);
        int errorColor = getColor(R.color.status_error);
        deleteButton.setTextColor(errorColor);
        deleteButton.setStrokeColor(ColorStateList.valueOf(errorColor));
        LinearLayout.LayoutParams deleteParams = new LinearLayout.LayoutParams(-1, -2);
        deleteParams.topMargin = dp(24);
        deleteButton.setLayoutParams(deleteParams);
        // The delete button is drawn in the error color and pushed down by a 24 dp margin.
        deleteButton.setOnClickListener(new StemButtonClickListener(this, deleteButton, id));
        mixerPanel.addView(deleteButton);
        LoopPanel oldLoop = loopPanel;
        // Cancels the earlier loop panel's progress job before a new loop panel is built.
        if (oldLoop != null && oldLoop.job != null) oldLoop.job.cancel(null);
        ChordPanel currentChords = chordPanel;
        if (currentChords != null) {
            LifecycleCoroutineScope loopScope = LifecycleOwnerKt.getLifecycleScope(this);
            // The loop panel is built with the chord panel that was just created.
            LoopPanel loop = new LoopPanel(this, loopScope, player, currentChords);
            loop.job = BuildersKt.launch(loopScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LoopProgressTask(loop, null));
            LinearLayout loopLayout = new LinearLayout(this);
            loopLayout.setOrientation(LinearLayout.VERTICAL);
            // 16 dp of top padding, computed inline the same way dp() does it.
            loopLayout.setPadding(0, MathKt.roundToInt(16 * getResources().getDisplayMetrics().density), 0, 0);
            TextView loopTitle = new TextView(this);
            loopTitle.setText("Ensayo");
            loopTitle.setTextSize(15.0f);
            loopTitle.setTextColor(loop.titleColor);
            loopTitle.setTypeface(loopTitle.getTypeface(), Typeface.BOLD);
            loopLayout.addView(loopTitle);
            loopLayout.addView(loop.statusView);
            View pointAButton = loop.makeButton("A");
            pointAButton.setOnClickListener(new LoopControlClickListener(loop, 0));
            View pointBButton = loop.makeButton("B");
            pointBButton.setOnClickListener(new LoopControlClickListener(loop, 1));
            View clearButton = loop.makeButton("Quitar");
            clearButton.setOnClickListener(new LoopControlClickListener(loop, 2));
            View[] loopButtons = {pointAButton, pointBButton, clearButton};
            LinearLayout loopRow = new LinearLayout(this);
            loopRow.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < 3; i++) {
                loopRow.addView(loopButtons[i]);
            }
            loopLayout.addView(loopRow);
            View leftOption = loop.countButton;
            View rightOption = loop.coachButton;
            View[] optionViews = {leftOption, rightOption};
            LinearLayout optionRow = new LinearLayout(loop.activity);
            optionRow.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < 2; i++) {
                optionRow.addView(optionViews[i]);
            }
            loopLayout.addView(optionRow);
            // Loop control modes 3 and 4 are bound to the count and coach options.
            leftOption.setOnClickListener(new LoopControlClickListener(loop, 3));
            rightOption.setOnClickListener(new LoopControlClickListener(loop, 4));
            mixerPanel.addView(loopLayout);
            loopPanel = loop;
        }
        RecordingPanel overdub = overdubPanel;
        // Any running recording of the earlier panel is stopped and reset before a new recording
        // panel replaces it.
        if (overdub != null) {
            overdub.stopRecording();
            overdub.reset();
        }
        LifecycleCoroutineScope overdubScope = LifecycleOwnerKt.getLifecycleScope(this);
        RecordingPanel take = new RecordingPanel(this, overdubScope, player, id);
        View recordButton = take.recordButton;
        recordButton.setOnClickListener(new RecordButtonListener(take, 0));
        View playTakeButton = take.myTakeButton;
        playTakeButton.setOnClickListener(new RecordButtonListener(take, 1));
        SeekBar takeVolume = take.volumeSeekBar;
        // SeekBarListener mode 0 passes take-volume changes to the recording panel itself.
        takeVolume.setOnSeekBarChangeListener(new SeekBarListener(take, 0));
        // Sets the recording controls' initial state before they are added to the layout.
        take.updateUi();
        LinearLayout overdubLayout = new LinearLayout(this);
        overdubLayout.setOrientation(LinearLayout.VERTICAL);
        overdubLayout.setPadding(0, MathKt.roundToInt(16 * getResources().getDisplayMetrics().density), 0, 0);
        TextView overdubTitle = new TextView(this);
        overdubTitle.setText("Grábate encima");
        overdubTitle.setTextSize(15.0f);
        overdubTitle.setTextColor(take.textColor);
        overdubTitle.setTypeface(overdubTitle.getTypeface(), Typeface.BOLD);
        overdubLayout.addView(overdubTitle);
        overdubLayout.addView(take.statusText);
        LinearLayout overdubRow = new LinearLayout(this);
        overdubRow.setOrientation(LinearLayout.HORIZONTAL);
        overdubRow.addView(recordButton);
        overdubRow.addView(playTakeButton);
        overdubLayout.addView(overdubRow);
        TextView volumeLabel = new TextView(this);
        volumeLabel.setText("Volumen de tu toma");
        volumeLabel.setTextSize(12.0f);
        volumeLabel.setTextColor(take.mutedColor);
        overdubLayout.addView(volumeLabel);
        overdubLayout.addView(takeVolume);
        mixerPanel.addView(overdubLayout);
        overdubPanel = take;
    }

    /**
     * Apaga todo lo vivo de la canción anterior (paneles, audios y avisos del
     * mezclador) antes de armar la nueva o al cerrar la pantalla.
     */
    public final void clearSessions() {
        // Tears down in the same order showMixer builds: playback updater, then chords with their
        // metronome, then lyrics, loop and recording.
        if (playbackJob != null) playbackJob.cancel(null);
        ChordPanel chords = chordPanel;
        if (chords != null) {
            if (chords.getRefreshJob() != null) chords.getRefreshJob().cancel(null);
            if (chords.metronomeJob != null) chords.metronomeJob.cancel(null);
            Metronome metronome = chords.metronome;
            // The metronome's sound pool is released and the reference dropped so a later teardown
            // does not release it again.
            if (metronome != null) metronome.pool.release();
            chords.metronome = null;
        }
        chordPanel = null;
        LyricsPanel oldLyrics = lyricsPanel;
        if (oldLyrics != null && oldLyrics.job != null) oldLyrics.job.cancel(null);
        lyricsPanel = null;
        LoopPanel oldLoop = loopPanel;
        if (oldLoop != null && oldLoop.job != null) oldLoop.job.cancel(null);
        loopPanel = null;
        RecordingPanel overdub = overdubPanel;
        if (overdub != null) {
            overdub.stopRecording();
            overdub.reset();
        }
        overdubPanel = null;
        // The player can live on in MixerHolder, so its callbacks are cleared; otherwise they
        // would keep updating this screen's play button and labels.
        MultiTrackPlayer player = mixer;
        if (player != null) player.onFinished = null;
        if (player != null) player.onChange = null;
        mixer = null;
    }

    /**
     * Label examples: semitones 3 gives "Tono +3", -2 gives "Tono -2" and 0 gives "Tono original";
     * tempo 1.0 gives "Velocidad 1.00×".
     */
    public static final void updateLabels(TextView label, MultiTrackPlayer player, TextView speedLabel) {
        int semitones = player.semitones;
        label.setText(semitones == 0 ? "Tono original" : "Tono " + (semitones > 0 ? "+" : "") + semitones);
        speedLabel.setText(String.format("Velocidad %.2f×", player.tempo));
    }

    /**
     * size is in sp, as TextView.setTextSize takes it by default.
     */
    public final TextView makeTextView(String text, float sp, int color, boolean bold) {
        TextView textview = new TextView(this);
        textview.setText(text);
        textview.setTextSize(sp);
        textview.setTextColor(color);
        if (bold) textview.setTypeface(textview.getTypeface(), Typeface.BOLD);
        return textview;
    }

    /**
     * Compact outlined button for single letters: 48 dp wide, with a 44 dp minimum width and no
     * padding so the label fits, plus a 6 dp start margin.
     */
    public final MaterialButton makeButton(String label) {
        MaterialButton btn = new MaterialButton(this, null, com.google.android.material.R.attr.materialButtonOutlinedStyle);
        btn.setText(label);
        btn.setAllCaps(false);
        btn.setMinWidth(dp(44));
        btn.setMinimumWidth(dp(44));
        btn.setPadding(0, 0, 0, 0);
        btn.setTextColor(getTextColor());
        btn.setStrokeColor(ColorStateList.valueOf(getAccentColor()));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(48), -2);
        params.setMarginStart(dp(6));
        btn.setLayoutParams(params);
        return btn;
    }

    /**
     * apply() writes the preference asynchronously; showMixer reads the same "tono_<id>" key on
     * its next build.
     */
    public final void saveTone(int value, String id) {
        getSharedPreferences("acuafy_mezclador", 0).edit().putInt("tono_" + id, value).apply();
    }

    /**
     * Assigns statusView, progressBar, retryButton and mixerPanel, which loadSong, showError and
     * showMixer use later, and returns the scrollable root.
     */
    public final ScrollView buildLayout() {
        TextView textview = makeTextView("", 15.0f, getMutedColor(), false);
        textview.setPadding(0, dp(24), 0, dp(12));
        statusView = textview;
        ProgressBar horizontalBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        horizontalBar.setMax(100);
        horizontalBar.setProgressTintList(ColorStateList.valueOf(getAccentColor()));
        horizontalBar.setIndeterminateTintList(ColorStateList.valueOf(getAccentColor()));
        progressBar = horizontalBar;
        MaterialButton reintentarButton = new MaterialButton(this, null);
        reintentarButton.setText("Reintentar");
        reintentarButton.setAllCaps(false);
        reintentarButton.setVisibility(View.GONE);
        reintentarButton.setBackgroundTintList(ColorStateList.valueOf(getAccentColor()));
        reintentarButton.setTextColor(getColor(R.color.bg_dark));
        // ActivityClickListener mode 0 handles retry and mode 1 handles the back button.
        reintentarButton.setOnClickListener(new ActivityClickListener(this, 0));
        retryButton = reintentarButton;
        LinearLayout mixerLayout = new LinearLayout(this);
        mixerLayout.setOrientation(LinearLayout.VERTICAL);
        // The mixer container stays hidden until showMixer makes it visible.
        mixerLayout.setVisibility(View.GONE);
        mixerPanel = mixerLayout;
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(dp(20), dp(16), dp(20), dp(24));
        LinearLayout row = new LinearLayout(linearLayout.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(16);
        // The title depends on songId, so the extras must be read before this method runs.
        TextView title = makeTextView(songId != null ? "Mis pistas" : "Separar pistas", 20.0f, getTextColor(), true);
        title.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
        row.addView(title);
        MaterialButton backButton = new MaterialButton(row.getContext(), null, androidx.appcompat.R.attr.borderlessButtonStyle);
        backButton.setText("Volver");
        backButton.setAllCaps(false);
        backButton.setTextColor(getMutedColor());
        backButton.setOnClickListener(new ActivityClickListener(this, 1));
        row.addView(backButton);
        linearLayout.addView(row);
        TextView subtitle = makeTextView(songTitle, 14.0f, getMutedColor(), false);
        subtitle.setMaxLines(2);
        linearLayout.addView(subtitle);
        linearLayout.addView(statusView);
        linearLayout.addView(progressBar);
        linearLayout.addView(retryButton);
        linearLayout.addView(mixerPanel);
        ScrollView scrollView = new ScrollView(this);
        scrollView.setBackgroundColor(getColor(R.color.bg_dark));
        scrollView.addView(linearLayout);
        // SystemBarsInsetsListener mode 29 handles the system-bar insets for the scroll view.
        ViewCompat.setOnApplyWindowInsetsListener(scrollView, new SystemBarsInsetsListener(29));
        return scrollView;
    }

    /**
     * Converts dp to pixels with rounding: 16 dp at density 2.625 is 42 px.
     */
    public final int dp(int value) {
        return MathKt.roundToInt(value * getResources().getDisplayMetrics().density);
    }
}
