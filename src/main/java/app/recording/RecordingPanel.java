/*
 * Builds and drives a take-recording panel with a status line, a record button, a take-playback
 * button and a volume bar. Takes are the files in a tomas folder under the song's separation
 * directory that M4aFileFilter accepts, and the constructor creates that folder. The fields
 * recorder, player and lastTake hold all of the changing state. stopRecording and reset change
 * those fields and then call updateUi, which sets every label, colour and enabled flag from them.
 */
package app.recording;

import com.lorvevik.app.R;
import android.content.Context;
import android.content.res.ColorStateList;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.button.MaterialButton;
import com.lorvevik.app.separar.SeparadorActivity;

import java.io.File;
import java.util.Arrays;

import androidx.media3.exoplayer.ExoPlayer;

/**
 * Mini-panel de toma: botones "Grabar" y "Mi toma", texto de estado y barra de volumen.
 * Las tomas se guardan en la carpeta "tomas" de la separación.
 */
public final class RecordingPanel {
    public final SeparadorActivity activity;
    public final androidx.lifecycle.LifecycleCoroutineScope scope;
    public final MultiTrackPlayer mixer;
    public final FragmentActivity context;
    public final int textColor;
    public final int mutedColor;
    public final File tomasDir;
    public final TextView statusText;
    public final MaterialButton recordButton;
    public final MaterialButton myTakeButton;
    public final SeekBar volumeSeekBar;

    /**
     * Newest take file or null; the constructor reads it from disk, and it is read again after a
     * failed stop.
     */
    public File lastTake;
    /**
     * Non-null only while recording is under way; updateUi uses it to switch labels and to disable
     * the take button.
     */
    public MediaRecorder recorder;
    public ExoPlayer player;
    public kotlinx.coroutines.Job playJob;

    public RecordingPanel(SeparadorActivity activity, androidx.lifecycle.LifecycleCoroutineScope scope, MultiTrackPlayer mixer, String id) {
        this.activity = activity;
        this.scope = scope;
        this.mixer = mixer;
        this.context = activity;
        int accentColor = activity.getColor(R.color.accent);
        this.textColor = activity.getColor(R.color.text_primary);
        this.mutedColor = activity.getColor(R.color.text_secondary);
        File separationDir = SeparadorClient.INSTANCE.getSeparationDir(activity, id);
        File tomas = new File(separationDir, "tomas");
        // The mkdirs result is ignored; if the folder cannot be made, findLastTake gets null from
        // listFiles and treats that as no takes.
        tomas.mkdirs();
        this.tomasDir = tomas;

        TextView hint = new TextView(activity);
        hint.setText("Usa audífonos para que el micrófono no grabe la pista.");
        hint.setTextSize(13.0f);
        hint.setTextColor(mutedColor);
        this.statusText = hint;

        this.recordButton = createButton("● Grabar");
        this.myTakeButton = createButton("▶ Mi toma");

        SeekBar volumeBar = new SeekBar(activity);
        // Range 0 to 100, starting at full volume.
        volumeBar.setMax(100);
        volumeBar.setProgress(100);
        volumeBar.setProgressTintList(ColorStateList.valueOf(accentColor));
        volumeBar.setThumbTintList(ColorStateList.valueOf(accentColor));
        this.volumeSeekBar = volumeBar;

        // Hay una toma guardada de antes? la recuperamos.
        this.lastTake = findLastTake();
    }

    /**
     * Gives each button zero width and weight 1, so buttons in a horizontal LinearLayout share the
     * row equally, with wrap-content height and a 6 dp end margin converted to pixels; at density
     * 2.0, for example, the margin is 12 px.
     */
    public final MaterialButton createButton(String label) {
        Context ctx = this.context;
        MaterialButton button = new MaterialButton(ctx, null, com.google.android.material.R.attr.materialButtonOutlinedStyle);
        button.setText(label);
        button.setAllCaps(false);
        button.setTextColor(this.textColor);
        button.setStrokeColor(ColorStateList.valueOf(this.mutedColor));
        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(0, -2, 1.0f);
        params.setMarginEnd(kotlin.math.MathKt.roundToInt(6 * ctx.getResources().getDisplayMetrics().density));
        button.setLayoutParams(params);
        return button;
    }

    public final void reset() {
        // Cancels the playback job first, then releases and forgets the player; both steps skip a
        // null, so calling reset with nothing playing only refreshes the UI.
        kotlinx.coroutines.Job launched = this.playJob;
        if (launched != null) {
            launched.cancel(null);
        }
        ExoPlayer currentPlayer = this.player;
        if (currentPlayer != null) {
            currentPlayer.release();
        }
        this.player = null;
        updateUi();
    }

    public final void stopRecording() {
        MediaRecorder rec = this.recorder;
        if (rec == null) {
            return;
        }
        // The field is cleared before stop, so the panel shows as not recording even if stop
        // throws, and a second call returns early.
        this.recorder = null;
        try {
            rec.stop();
        } catch (RuntimeException e) {
            Log.w("PanelToma", "toma vacía: " + e.getMessage());
            File file = this.lastTake;
            if (file != null) {
                file.delete();
            }
            this.lastTake = findLastTake();
        } finally {
            // release runs whether stop succeeded or threw, so the recorder is freed in both
            // cases.
            rec.release();
        }
        this.mixer.pauseAll();
        updateUi();
    }

    /** Refleja el estado en botones y estado; el botón de grabar cambia a "Detener" mientras graba. */
    public final void updateUi() {
        this.recordButton.setText(this.recorder != null ? "■ Detener" : "● Grabar");
        this.recordButton.setStrokeColor(ColorStateList.valueOf(this.context.getColor(this.recorder != null ? R.color.status_error : R.color.text_secondary)));
        this.myTakeButton.setText(this.player != null ? "■ Quitar toma" : "▶ Mi toma");
        // The take button is usable only when a take exists and nothing is being recorded.
        this.myTakeButton.setEnabled(this.lastTake != null && this.recorder == null);
        TextView textView = this.statusText;
        String status = "Usa audífonos para que el micrófono no grabe la pista.";
        // Status precedence is recording first, then playback, then the last-take summary, with
        // the headphone hint as the default.
        if (this.recorder != null) {
            status = "Grabando… toca Detener al terminar.";
        } else if (this.player != null) {
            status = "Sonando tu toma con las pistas.";
        } else {
            File file = this.lastTake;
            if (file != null) {
                String baseName = kotlin.io.FilesKt.getNameWithoutExtension(file);
                // El nombre de la toma termina en "_<milisegundos>".
                Long longOrNull = kotlin.text.StringsKt.toLongOrNull(kotlin.text.StringsKt.substringAfterLast(baseName, '_', baseName));
                long ms = longOrNull == null ? 0L : longOrNull.longValue();
                // A name ending in _125000, for example, gives 125 s, which shows as 2:05.
                long sec = ms / 1000;
                Object[] parts = new Object[2];
                parts[0] = sec / 60;
                parts[1] = sec % 60;
                status = "Última toma lista (desde " + String.format("%d:%02d", Arrays.copyOf(parts, 2)) + ").";
            }
        }
        textView.setText(status);
    }

    /** Devuelve la toma modificada más recientemente, o null si no hay ninguna. */
    public final File findLastTake() {
        File[] takes = this.tomasDir.listFiles(new M4aFileFilter());
        // listFiles returns null when the folder is missing or cannot be read; that case and an
        // empty folder both give null.
        if (takes == null || takes.length == 0) {
            return null;
        }
        File newest = takes[0];
        int last = takes.length - 1;
        if (last == 0) {
            return newest;
        }
        long latest = newest.lastModified();
        // A linear scan in which only a strictly newer time replaces the current choice, so on
        // ties the earlier file in the listing wins.
        for (int i = 1; i <= last; i++) {
            File candidate = takes[i];
            long modified = candidate.lastModified();
            if (latest < modified) {
                latest = modified;
                newest = candidate;
            }
        }
        return newest;
    }
}
