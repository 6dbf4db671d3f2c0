/*
 * Builds the mixer's chord panel, showing BPM and key, the current and next chord, an optional
 * chord diagram and two rows of buttons, and clicks a metronome in time with the player. The
 * fields analysis, beatTimes and bpmFactor are shared state: setBpmFactor writes them, while
 * metronomeLoop and updateDisplay read them together with the player's position, tempo and
 * semitones. Until analysis is set, updateDisplay returns at once and the metronome loop only
 * idles while beatTimes is empty.
 */
package app.recording

import com.lorvevik.app.R
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.diagram.DiagramPanel
import com.google.android.material.button.MaterialButton
import com.lorvevik.app.separar.SeparadorActivity
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

// Panel del mezclador: BPM y tonalidad, acorde actual y el siguiente, diagramButton
// del acorde y dos filas de botones (Metrónomo y notación; Diagrama y BPM ×2/÷2).
class ChordPanel(@JvmField val activity: SeparadorActivity, @JvmField val scope: androidx.lifecycle.LifecycleCoroutineScope, @JvmField val playback: MultiTrackPlayer, @JvmField val songId: String) {
    @JvmField
    var analysis: Analysis? = null
    @JvmField
    var metronome: Metronome? = null
    @JvmField
    var metronomeJob: Job? = null
    var refreshJob: Job? = null

    /**
     * acento marks active elements such as the chord and a selected BPM button; dim marks
     * secondary text and inactive buttons.
     */
    val acento: Int = activity.getColor(R.color.accent)
    val normal: Int = activity.getColor(R.color.text_primary)
    val dim: Int = activity.getColor(R.color.text_secondary)
    @JvmField
    val prefs: SharedPreferences = activity.getSharedPreferences("acuafy_mezclador", 0)
    @JvmField
    val headerView: TextView = TextView(activity)
    @JvmField
    val chordView: TextView = TextView(activity)
    @JvmField
    val nextChordView: TextView = TextView(activity)
    /**
     * The diagram starts with mode NADA and a hidden view, and updateDisplay skips all diagram
     * work while the mode stays NADA.
     */
    @JvmField
    val diagramView: DiagramPanel = DiagramPanel().apply {
        context = activity
        mode = Instrument.NADA
        view = DiagramView(activity).apply {
            visibility = View.GONE
        }
    }
    // The buttons are wired by action number (see ChordPanelClickListener): the metronome (1),
    // the naming (2), the diagram (3), BPM ×2 (4) and BPM ÷2 (5).
    @JvmField
    val metronomeButton: MaterialButton = makeButton("Metrónomo: no")
    @JvmField
    val notationButton: MaterialButton = makeButton("C D E")
    @JvmField
    val diagramButton: MaterialButton = makeButton("Diagrama: no")
    @JvmField
    val bpmUpButton: MaterialButton = makeButton("BPM ×2")
    @JvmField
    val bpmDownButton: MaterialButton = makeButton("BPM ÷2")
    @JvmField
    val controlsLayout: LinearLayout = LinearLayout(activity)
    /**
     * These are sorted beat times, as the binary search in metronomeLoop requires. The array is
     * replaced as a whole, never changed in place.
     */
    var beatTimes: LongArray = LongArray(0)
    /**
     * Restored per song, so a halved or doubled BPM survives reopening that song; it defaults to
     * 1.0.
     */
    @JvmField
    var bpmFactor: Float = prefs.getFloat("bpm_" + songId, 1.0f)
    @JvmField
    var latino: Boolean = prefs.getBoolean("latino", false)

    init {
        headerView.text = "Buscando acordes, BPM y tonalidad…"
        headerView.setTextSize(14.0f)
        headerView.setTextColor(dim)
        chordView.text = ""
        chordView.setTextSize(44.0f)
        chordView.setTextColor(acento)
        chordView.setTypeface(chordView.getTypeface(), Typeface.BOLD)
        // 17 is Gravity.CENTER, centring the text on both axes.
        chordView.setGravity(17)
        nextChordView.text = ""
        nextChordView.setTextSize(14.0f)
        nextChordView.setTextColor(dim)
        nextChordView.setGravity(17)
        controlsLayout.setOrientation(LinearLayout.VERTICAL)
        // The controls start hidden.
        controlsLayout.visibility = View.GONE
        val botonesTope = arrayOf<View>(
                metronomeButton, notationButton)
        LinearLayout(this.activity).apply {
                this.setOrientation(LinearLayout.HORIZONTAL)
                botonesTope.forEach {
                    addView(it)
                }
                controlsLayout.addView(this)
            }
        val botonesFondo = arrayOf<View>(
                diagramButton, bpmUpButton, bpmDownButton)
        LinearLayout(this.activity).apply {
                this.setOrientation(LinearLayout.HORIZONTAL)
                botonesFondo.forEach {
                    addView(it)
                }
                controlsLayout.addView(this)
            }
    }

    // Bucle del metrónomo: busca el siguiente pulso a partir de la posición
    // actual y lo hace sonar una sola vez cuando faltan 12 ms o menos.
    suspend fun metronomeLoop(metronome: Metronome) {
        // Remembers the beat that last clicked so a beat sounds only once; it resets while paused
        // or empty so the same beat can click again after resuming.
        var ultimoIdx = -1
        while (true) {
            // Taking a local snapshot keeps the search consistent if setBpmFactor swaps the
            // array meanwhile.
            val pulsitosCopia = beatTimes
            if (!playback.isPlaying() || pulsitosCopia.isEmpty()) {
                delay(50)
                ultimoIdx = -1
                continue
            }
            val posLocal = playback.getPosition()
            // Searching for the first beat at or after pos − 12 lets a beat up to 12 ms behind
            // still click. With beats [1000, 1500] and position 1008, the limit is 996, the search
            // stops at 1000, and diff is −8, so the beat sounds.
            val limite = posLocal - 12
            var lo = 0
            var hi = pulsitosCopia.size
            while (lo < hi) {
                val mid = (lo + hi) ushr 1
                if (pulsitosCopia[mid] < limite) {
                    lo = mid + 1
                } else {
                    hi = mid
                }
            }
            // All beats are behind the position, so the loop waits.
            if (lo >= pulsitosCopia.size) {
                delay(50)
                continue
            }
            val idx = lo
            // Dividing by tempo turns song time into wall-clock time at the current speed. At
            // tempo 2.0, a beat 100 ms ahead is 50 ms away.
            val diff = ((pulsitosCopia[idx] - posLocal) / playback.tempo).toLong()
            if (diff <= 12 && idx != ultimoIdx) {
                if (metronome.loaded) {
                    val sid = metronome.clickSoundId
                    val vol = metronome.volume
                    metronome.pool.play(sid, vol, vol, 1, 0, 1.0f)
                }
                ultimoIdx = idx
                // A short pause after a click; ultimoIdx already blocks a repeat of the same beat.
                delay(24)
            } else {
                // Sleeps until about 4 ms before the beat, clamped to 1–40 ms. A diff of 30 sleeps
                // 26 ms, a diff of 200 sleeps 40 ms, and a negative diff on an already clicked
                // beat sleeps 1 ms.
                delay(max(1L, min(40L, diff - 4)))
            }
        }
    }

    fun makeButton(text: String): MaterialButton {
        val boton = MaterialButton(activity, null, com.google.android.material.R.attr.materialButtonOutlinedStyle)
        boton.text = text
        boton.isAllCaps = false
        boton.setTextColor(normal)
        boton.setStrokeColor(ColorStateList.valueOf(acento))
        // Width 0 with weight 1 makes the buttons in a row share its width equally; −2 is
        // WRAP_CONTENT for the height.
        boton.setLayoutParams(LinearLayout.LayoutParams(0, -2, 1.0f).apply {
            setMarginEnd(dp(6))
        })
        return boton
    }

    // Guarda el multiplicador de BPM de esta canción y recalcula los pulsos.
    fun setBpmFactor(factor: Float) {
        bpmFactor = factor
        prefs.edit().putFloat("bpm_" + songId, factor).apply()
        val analisis = analysis
        // Without an analysis, only the factor is saved and beatTimes stays as it was.
        if (analisis != null) {
            beatTimes = analisis.beatTimes(factor)
        }
        updateBpmButtons()
        updateDisplay()
    }

    fun dp(i: Int): Int {
        return (i * activity.getResources().getDisplayMetrics().density).roundToInt()
    }

    // Muestra BPM y tonalidad, el acorde en la posición actual, su diagrama y
    // el siguiente acorde con nota.
    fun updateDisplay() {
        val analisis = analysis ?: return
        val semitonos = playback.semitones
        // For example, an analysed 120 BPM with factor 0.5 at tempo 1.0 shows 60.
        val bpm = (analisis.bpm * bpmFactor * playback.tempo).roundToInt()
        headerView.text = "♩ " + bpm + " BPM   ·   " + Analysis.keyName(analisis.tonic, analisis.minor, semitonos)
        val idx = analisis.chordIndexAt(playback.getPosition())
        val acordes = analisis.chords
        val actual = acordes.getOrNull(idx)
        chordView.text = actual?.let { Analysis.chordName(it, semitonos, latino) } ?: "—"
        if (diagramView.mode != Instrument.NADA) {
            // Transposes the root and wraps it into 0–11 even for negative shifts. Root 0 with −2
            // semitones gives (−2 + 12) % 12 = 10, and root 10 with +3 gives 1.
            val raiz = actual?.root?.let { ((it + semitonos) % 12 + 12) % 12 }
            val modo = diagramView.mode
            val menor = actual?.minor ?: false
            val vista = diagramView.view
            // Redraws only when mode, root or minor changed, so repeated refreshes on the same
            // chord cost nothing.
            if (modo != vista.mode || raiz != vista.root || menor != vista.minor) {
                vista.mode = modo
                vista.root = raiz
                vista.minor = menor
                vista.invalidate()
            }
        }
        // Skips entries whose root is null, so the hint names the next real chord, or nothing if
        // none remains.
        val siguiente = acordes.drop(idx + 1).firstOrNull { it.root != null }
        nextChordView.text = if (siguiente != null) "Sigue: " + Analysis.chordName(siguiente, semitonos, latino) else ""
    }

    // Resalta BPM ×2 o BPM ÷2 cuando el multiplicador está activo.
    fun updateBpmButtons() {
        // The thresholds separate 2.0 and 0.5 from the default 1.0, highlighting at most one
        // button.
        bpmUpButton.setStrokeColor(ColorStateList.valueOf(if (bpmFactor > 1.5f) acento else dim))
        bpmDownButton.setStrokeColor(ColorStateList.valueOf(if (bpmFactor < 0.75f) acento else dim))
    }
}
