package app.recording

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

// Panel del mezclador: BPM y tonalidad, acorde actual y el siguiente, diagrama
// del acorde y dos filas de botones (Metrónomo y notación; Diagrama y BPM ×2/÷2).
class ChordPanel(@JvmField val activity: SeparadorActivity, @JvmField val lifecycleOwner: androidx.lifecycle.LifecycleCoroutineScope, @JvmField val playback: MultiTrackPlayer, @JvmField val id: String) {
    // The Java listeners read and write chordChart, metronome, bpmDownJob and bpm as fields;
    // pulsos, tocar, metronomoJob and muletilla are the same values under the names this file
    // uses (bpmUpJob and beatTimes likewise stand for refrescoJob and clics).
    @JvmField
    var chordChart: SongAnalysis? = null
    var pulsos: SongAnalysis?
        get() = chordChart
        set(value) { chordChart = value }
    @JvmField
    var metronome: Metronome? = null
    var tocar: Metronome?
        get() = metronome
        set(value) { metronome = value }
    @JvmField
    var bpmDownJob: Job? = null
    var metronomoJob: Job?
        get() = bpmDownJob
        set(value) { bpmDownJob = value }
    var refrescoJob: Job? = null
    var bpmUpJob: Job?
        get() = refrescoJob
        set(value) { refrescoJob = value }

    val acento: Int = activity.getColor(2131099673)
    val normal: Int = activity.getColor(2131100450)
    val dim: Int = activity.getColor(2131100451)
    @JvmField
    val prefs: SharedPreferences = activity.getSharedPreferences("acuafy_mezclador", 0)
    val info: TextView = TextView(activity)
    val nota: TextView = TextView(activity)
    val etiquetaDespues: TextView = TextView(activity)
    @JvmField
    val diagramView: DiagramPanel = DiagramPanel().apply {
        context = activity
        mode = DiagramMode.NADA
        view = DiagramView(activity).apply {
            visibility = View.GONE
        }
    }
    val metronomo: MaterialButton = makeButton("Metrónomo: no")
    val bateria: MaterialButton = makeButton("C D E")
    val diagrama: MaterialButton = makeButton("Diagrama: no")
    val vuelo: MaterialButton = makeButton("BPM ×2")
    val vueloAbajo: MaterialButton = makeButton("BPM ÷2")
    val contenido: LinearLayout = LinearLayout(activity)

    // The same views under the names the screen, the click listeners and the loaders use. The
    // buttons are wired by action number (see ChordPanelClickListener): modeButton and
    // metronomeButton are the metronome (1), notationButton and chordsButton the naming (2),
    // diagramButton and bpmDownButton the diagram (3) and bpmUpButton BPM ×2 (4).
    @JvmField val chordView: TextView = nota
    @JvmField val headerView: TextView = info
    @JvmField val bpmView: TextView = info
    @JvmField val chordInfoView: TextView = etiquetaDespues
    @JvmField val footerView: LinearLayout = contenido
    @JvmField val controlsLayout: LinearLayout = contenido
    @JvmField val modeButton: MaterialButton = metronomo
    @JvmField val metronomeButton: MaterialButton = metronomo
    @JvmField val notationButton: MaterialButton = bateria
    @JvmField val chordsButton: MaterialButton = bateria
    @JvmField val diagramButton: MaterialButton = diagrama
    @JvmField val bpmDownButton: MaterialButton = diagrama
    @JvmField val bpmUpButton: MaterialButton = vuelo
    @JvmField val viewState: DiagramPanel = diagramView
    @JvmField val songId: String = id
    val scope: androidx.lifecycle.LifecycleCoroutineScope
        get() = lifecycleOwner
    /**
     * These are sorted beat times, as the binary search in jugar requires. The array is replaced
     * as a whole, never changed in place.
     */
    var clics: LongArray = LongArray(0)
    var beatTimes: LongArray
        get() = clics
        set(value) { clics = value }
    /**
     * The multiplier is stored per song under "bpm_" plus the id. It defaults to 1.0.
     */
    @JvmField
    var bpm: Float = prefs.getFloat("bpm_" + id, 1.0f)
    var muletilla: Float
        get() = bpm
        set(value) { bpm = value }
    /**
     * Shared by all songs, unlike the multiplier.
     */
    @JvmField
    var latino: Boolean = prefs.getBoolean("latino", false)

    init {
        info.text = "Buscando acordes, BPM y tonalidad…"
        info.setTextSize(14.0f)
        info.setTextColor(dim)
        nota.text = ""
        nota.setTextSize(44.0f)
        nota.setTextColor(acento)
        nota.setTypeface(nota.getTypeface(), Typeface.BOLD)
        nota.setGravity(17)
        etiquetaDespues.text = ""
        etiquetaDespues.setTextSize(14.0f)
        etiquetaDespues.setTextColor(dim)
        etiquetaDespues.setGravity(17)
        contenido.setOrientation(LinearLayout.VERTICAL)
        contenido.visibility = View.GONE
        val botonesTope = arrayOf<View>(
                metronomo, bateria)
        LinearLayout(this.activity).apply {
                this.setOrientation(LinearLayout.HORIZONTAL)
                botonesTope.forEach {
                    addView(it)
                }
                contenido.addView(this)
            }
        val botonesFondo = arrayOf<View>(
                diagrama, vuelo, vueloAbajo)
        LinearLayout(this.activity).apply {
                this.setOrientation(LinearLayout.HORIZONTAL)
                botonesFondo.forEach {
                    addView(it)
                }
                contenido.addView(this)
            }
    }

    // Bucle del metrónomo: busca el siguiente pulso a partir de la posición
    // actual y lo hace sonar una sola vez cuando faltan 12 ms o menos.
    suspend fun jugar(start: Metronome) {
        var ultimoIdx = -1
        while (true) {
            // Taking a local snapshot keeps the search consistent if aplicarMuletilla swaps the
            // array meanwhile.
            val pulsitosCopia = clics
            if (!playback.isPlaying() || pulsitosCopia.isEmpty()) {
                delay(50)
                // The reset lets the same beat sound again after a pause and resume.
                ultimoIdx = -1
                continue
            }
            val posLocal = playback.position()
            // The search finds the first beat no more than 12 ms behind the position, so a
            // just-passed beat still sounds.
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
            if (lo >= pulsitosCopia.size) {
                // Past the last beat, so there is nothing to play. Keep polling.
                delay(50)
                continue
            }
            val idx = lo
            // Converts to wall-clock ms. For example, a beat 300 ms ahead at speed 1.5 is 200 ms
            // away.
            val diff = ((pulsitosCopia[idx] - posLocal) / playback.speed).toLong()
            // ultimoIdx stops a beat from clicking twice while it stays inside the window.
            if (diff <= 12 && idx != ultimoIdx) {
                if (start.loaded) {
                    val sid = start.clickSoundId
                    val vol = start.volume
                    start.pool.play(sid, vol, vol, 1, 0, 1.0f)
                }
                ultimoIdx = idx
                // Gives the position time to move past the clicked beat.
                delay(24)
            } else {
                // Sleeps until about 4 ms before the beat, between 1 and 40 ms. For example, diff
                // 30 sleeps 26 ms and diff 200 sleeps 40 ms.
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
        // Zero width with weight 1 splits each row evenly among its buttons.
        boton.setLayoutParams(LinearLayout.LayoutParams(0, -2, 1.0f).apply {
            setMarginEnd(dp(6))
        })
        return boton
    }

    // Guarda el multiplicador de BPM de esta canción y recalcula los pulsos.
    fun aplicarMuletilla(factor: Float) {
        muletilla = factor
        prefs.edit().putFloat("bpm_" + id, factor).apply()
        val analisis = pulsos
        if (analisis != null) {
            clics = analisis.beatTimes(factor)
        }
        actualizarBotonesBpm()
        refrescar()
    }

    fun dp(i: Int): Int {
        return (i * activity.getResources().getDisplayMetrics().density).roundToInt()
    }

    // Muestra BPM y tonalidad, el acorde en la posición actual, su diagrama y
    // el siguiente acorde con nota.
    fun refrescar() {
        val analisis = pulsos ?: return
        val semitonos = playback.semitones
        // For example, 100 BPM × 2 × speed 0.9 shows 180.
        val bpm = (analisis.bpm * muletilla * playback.speed).roundToInt()
        info.text = "♩ " + bpm + " BPM   ·   " + SongAnalysis.keyName(analisis.tonic, analisis.minor, semitonos)
        val idx = analisis.chordIndexAt(playback.position())
        val acordes = analisis.chords
        val actual = acordes.getOrNull(idx)
        nota.text = actual?.let { SongAnalysis.chordName(it, semitonos, latino) } ?: "—"
        if (diagramView.mode != DiagramMode.NADA) {
            // Keeps the transposed root within 0..11 even for negative shifts. For example, root 2
            // with −5 gives ((−3) % 12 + 12) % 12 = 9.
            val raiz = actual?.root?.let { ((it + semitonos) % 12 + 12) % 12 }
            val modo = diagramView.mode
            val menor = actual?.minor ?: false
            val vista = diagramView.view
            // Redraws only when mode, root or minor actually changed.
            if (modo != vista.mode || raiz != vista.root || menor != vista.minor) {
                vista.mode = modo
                vista.root = raiz
                vista.minor = menor
                vista.invalidate()
            }
        }
        // Chords with no root are skipped, so the label always names a real chord.
        val siguiente = acordes.drop(idx + 1).firstOrNull { it.root != null }
        etiquetaDespues.text = if (siguiente != null) "Sigue: " + SongAnalysis.chordName(siguiente, semitonos, latino) else ""
    }

    fun updateDisplay() = refrescar()

    fun setBpm(factor: Float) = aplicarMuletilla(factor)

    fun updateButtonStrokes() = actualizarBotonesBpm()

    suspend fun separadorStart(start: Metronome) = jugar(start)

    // Resalta BPM ×2 o BPM ÷2 cuando el multiplicador está activo.
    fun actualizarBotonesBpm() {
        // The thresholds sit between the values used, so ×2 lights only above 1.5 and ÷2 only
        // below 0.75.
        vuelo.setStrokeColor(ColorStateList.valueOf(if (muletilla > 1.5f) acento else dim))
        vueloAbajo.setStrokeColor(ColorStateList.valueOf(if (muletilla < 0.75f) acento else dim))
    }
}
