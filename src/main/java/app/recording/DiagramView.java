package app.recording;

import com.lorvevik.app.R;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.Map;

import kotlin.Pair;

/**
 * Diagrama del acorde actual: la forma en el mástil de la guitarra o las teclas del piano. Sin
 * raíz (o con el modo NADA) no dibuja nada.
 */
public final class DiagramView extends View {
    /** Semitones of the white keys within an octave, from C. */
    public static final int[] WHITE_KEYS = {0, 2, 4, 5, 7, 9, 11};

    public Instrument mode = Instrument.NADA;
    public Integer root;
    public boolean minor;
    public final int accentColor;
    public final int lineColor;
    public final int textColor;
    public final float density;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DiagramView(Context context) {
        super(context);
        this.accentColor = context.getColor(R.color.accent);
        this.lineColor = context.getColor(R.color.text_secondary);
        this.textColor = context.getColor(R.color.text_primary);
        this.density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Frets of the six strings, low E first; -1 is a muted string and 0 an open one. The open
     * shapes come from ChordShapes; any other chord is the E or the A shape barred higher
     * up, whichever sits lower on the neck.
     */
    public static int[] guitarShape(int root, boolean minor) {
        Map shapes = (Map) ChordShapes.openShapes;
        int[] open = (int[]) shapes.get(new Pair(root, minor));
        if (open != null) {
            return open;
        }
        // E is 4 and A is 9: the barre fret is the distance from that open chord.
        int eFret = ((root - 4) % 12 + 12) % 12;
        int aFret = ((root - 9) % 12 + 12) % 12;
        int fret = Math.min(eFret, aFret);
        int[] base = (int[]) shapes.get(new Pair(eFret <= aFret ? 4 : 9, minor));
        int[] barred = new int[6];
        for (int i = 0; i < 6; i++) {
            barred[i] = base[i] < 0 ? -1 : base[i] + fret;
        }
        return barred;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Integer chordRoot = this.root;
        if (chordRoot == null || this.mode == Instrument.NADA) {
            return;
        }
        if (this.mode == Instrument.GUITARRA) {
            drawGuitar(canvas, guitarShape(chordRoot, this.minor));
        } else {
            drawPiano(canvas, chordRoot, this.minor);
        }
    }

    public final void drawGuitar(Canvas canvas, int[] frets) {
        // The window shows four frets, starting at the nut or at the lowest fretted note.
        int lowest = Integer.MAX_VALUE;
        int highest = 0;
        for (int fret : frets) {
            if (fret > 0) {
                lowest = Math.min(lowest, fret);
                highest = Math.max(highest, fret);
            }
        }
        int firstFret = highest <= 4 ? 1 : lowest;
        float top = 22 * this.density;
        float bottom = getHeight() - 6 * this.density;
        float gridWidth = Math.min(getWidth() * 0.6f, (bottom - top) * 1.2f);
        float left = (getWidth() - gridWidth) / 2;
        float stringGap = gridWidth / 5;
        float fretGap = (bottom - top) / 4;
        this.paint.setColor(this.lineColor);
        this.paint.setStrokeWidth(1.5f * this.density);
        for (int i = 0; i < 6; i++) {
            float x = left + i * stringGap;
            canvas.drawLine(x, top, x, bottom, this.paint);
        }
        for (int i = 0; i <= 4; i++) {
            float y = top + i * fretGap;
            canvas.drawLine(left, y, left + gridWidth, y, this.paint);
        }
        this.paint.setTextSize(12 * this.density);
        this.paint.setTextAlign(Paint.Align.CENTER);
        if (firstFret == 1) {
            // The nut is drawn thick.
            this.paint.setStrokeWidth(4 * this.density);
            canvas.drawLine(left, top, left + gridWidth, top, this.paint);
        } else {
            this.paint.setColor(this.textColor);
            this.paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(firstFret + "ª", left - 6 * this.density, top + fretGap * 0.65f, this.paint);
            this.paint.setTextAlign(Paint.Align.CENTER);
        }
        float radius = Math.min(stringGap, fretGap) * 0.32f;
        for (int i = 0; i < 6; i++) {
            float x = left + i * stringGap;
            int fret = frets[i];
            if (fret <= 0) {
                // Above the nut: x for a string not played, o for an open one.
                this.paint.setColor(this.textColor);
                canvas.drawText(fret < 0 ? "x" : "o", x, top - 6 * this.density, this.paint);
            } else {
                this.paint.setColor(this.accentColor);
                float y = top + (fret - firstFret + 0.5f) * fretGap;
                canvas.drawCircle(x, y, radius, this.paint);
            }
        }
    }

    public final void drawPiano(Canvas canvas, int chordRoot, boolean chordMinor) {
        // Two octaves from C hold the root, the third and the fifth in ascending order.
        int third = chordRoot + (chordMinor ? 3 : 4);
        int fifth = chordRoot + 7;
        float margin = 4 * this.density;
        float keyWidth = (getWidth() - 2 * margin) / 14;
        float top = margin;
        float bottom = getHeight() - margin;
        this.paint.setStrokeWidth(1.5f * this.density);
        for (int octave = 0; octave < 2; octave++) {
            for (int i = 0; i < 7; i++) {
                int note = octave * 12 + WHITE_KEYS[i];
                RectF key = new RectF(margin + (octave * 7 + i) * keyWidth, top, margin + (octave * 7 + i + 1) * keyWidth, bottom);
                boolean lit = note == chordRoot || note == third || note == fifth;
                this.paint.setStyle(Paint.Style.FILL);
                this.paint.setColor(lit ? this.accentColor : 0xFFFFFFFF);
                canvas.drawRect(key, this.paint);
                this.paint.setStyle(Paint.Style.STROKE);
                this.paint.setColor(this.lineColor);
                canvas.drawRect(key, this.paint);
            }
        }
        this.paint.setStyle(Paint.Style.FILL);
        float blackBottom = top + (bottom - top) * 0.6f;
        for (int octave = 0; octave < 2; octave++) {
            for (int i = 0; i < 7; i++) {
                int note = octave * 12 + WHITE_KEYS[i] + 1;
                // E and B have no black key after them.
                if (WHITE_KEYS[i] == 4 || WHITE_KEYS[i] == 11) {
                    continue;
                }
                float center = margin + (octave * 7 + i + 1) * keyWidth;
                boolean lit = note == chordRoot || note == third || note == fifth;
                this.paint.setColor(lit ? this.accentColor : 0xFF202020);
                canvas.drawRect(center - keyWidth * 0.3f, top, center + keyWidth * 0.3f, blackBottom, this.paint);
            }
        }
    }
}
