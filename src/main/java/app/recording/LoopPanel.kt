package app.recording

import com.lorvevik.app.R
import android.content.res.ColorStateList
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.LifecycleCoroutineScope
import com.google.android.material.button.MaterialButton
import com.lorvevik.app.separar.SeparadorActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlin.math.min
import kotlin.math.roundToInt

// Ensayo por tramos: marcas A y B, cuenta 1-2-3-4 antes de cada vuelta y un
// entrenador que empieza más lento y sube la velocidad en cada vuelta.
// The activity launches runLoop in the screen's scope and keeps its job here.
class LoopPanel(@JvmField val activity: SeparadorActivity, scope: LifecycleCoroutineScope, @JvmField val player: MultiTrackPlayer, @JvmField val chords: ChordPanel) {
    @JvmField var job: Job? = null
    @JvmField var loopStartMs: Long? = null
    @JvmField var loopEndMs: Long? = null
    /** Count-in before every pass. */
    @JvmField var countIn: Boolean = false
    @JvmField var coachOn: Boolean = false
    /** The speed the coach climbs back to, read when it is switched on. */
    @JvmField var coachTarget: Float = 1.0f
    @JvmField var passes: Int = 0

    @JvmField val accentColor: Int = activity.getColor(R.color.accent)
    @JvmField val inactiveColor: Int = activity.getColor(R.color.text_secondary)
    @JvmField val titleColor: Int = activity.getColor(R.color.text_primary)
    @JvmField val statusView: TextView = TextView(activity).apply {
        textSize = 13.0f
        setTextColor(inactiveColor)
    }
    @JvmField val countButton: MaterialButton = makeButton("Cuenta 1-2-3-4: no", inactiveColor)
    @JvmField val coachButton: MaterialButton = makeButton("Entrenador: no", inactiveColor)

    init {
        updateInfo()
    }

    fun makeButton(text: String): MaterialButton = makeButton(text, accentColor)

    fun makeButton(text: String, stroke: Int): MaterialButton {
        val boton = MaterialButton(activity, null, com.google.android.material.R.attr.materialButtonOutlinedStyle)
        boton.text = text
        boton.isAllCaps = false
        boton.setTextColor(titleColor)
        boton.strokeColor = ColorStateList.valueOf(stroke)
        // Zero width with weight 1 splits each row evenly among its buttons.
        boton.layoutParams = LinearLayout.LayoutParams(0, -2, 1.0f).apply {
            marginEnd = (6 * activity.resources.displayMetrics.density).roundToInt()
        }
        return boton
    }

    // Muestra el tramo marcado y, con el entrenador, la velocidad de esta vuelta.
    fun updateInfo() {
        val a = loopStartMs
        val b = loopEndMs
        statusView.text = when {
            a == null -> "Marca A y B para repetir un tramo."
            b == null -> "A en " + SeparadorActivity.formatTime(activity, a) + " · ahora marca B"
            coachOn -> "Repitiendo " + SeparadorActivity.formatTime(activity, a) + " – " + SeparadorActivity.formatTime(activity, b) +
                " · entrenador: vuelta " + (passes + 1) + " al " + (player.tempo * 100).roundToInt() + " %"
            else -> "Repitiendo " + SeparadorActivity.formatTime(activity, a) + " – " + SeparadorActivity.formatTime(activity, b)
        }
    }

    // El entrenador baja la velocidad al 75 % de la elegida y la sube 5 puntos
    // en cada vuelta hasta volver a ella; al apagarlo se restaura.
    fun toggleCoach() {
        if (!coachOn && loopEndMs == null) {
            Toast.makeText(activity, "Marca A y B para usar el entrenador", Toast.LENGTH_SHORT).show()
            return
        }
        coachOn = !coachOn
        if (coachOn) {
            coachTarget = player.tempo
            passes = 0
            // The tempo never goes below the 0.5 the speed buttons allow.
            player.tempo = maxOf(0.5f, coachTarget * 0.75f)
        } else {
            player.tempo = coachTarget
        }
        player.applyPitchAndTempo()
        coachButton.text = "Entrenador: " + (if (coachOn) "sí" else "no")
        coachButton.strokeColor = ColorStateList.valueOf(if (coachOn) accentColor else inactiveColor)
        updateInfo()
    }

    // Cuenta 1-2-3-4 al pulso de la canción con el clic del metrónomo y luego
    // arranca las pistas desde startMs.
    suspend fun playBeats(startMs: Long) {
        val analisis = chords.analysis
        val bpm = if (analisis != null && analisis.tempoNominal > 0f) analisis.tempoNominal * chords.bpmFactor else 120f
        // One beat in wall-clock ms: 100 BPM at speed 0.8 is 750 ms.
        val beatMs = (60000f / (bpm * player.tempo)).toLong()
        val clic = chords.metronome ?: Metronome(activity).also { chords.metronome = it }
        for (beat in 1..4) {
            statusView.text = "Cuenta: $beat"
            if (clic.loaded) {
                clic.pool.play(clic.clickSoundId, clic.volume, clic.volume, 1, 0, 1.0f)
            }
            delay(beatMs)
        }
        player.seekAll(startMs)
        player.playAll()
        updateInfo()
    }

    // Vuelve a A cada vez que la reproducción pasa de B. Sólo termina al
    // cancelar su job.
    suspend fun runLoop() {
        while (true) {
            val a = loopStartMs
            val b = loopEndMs
            if (a != null && b != null && player.isPlaying() && player.getPosition() >= b) {
                if (coachOn) {
                    passes++
                    if (player.tempo < coachTarget) {
                        player.tempo = min(coachTarget, player.tempo + 0.05f)
                        player.applyPitchAndTempo()
                    }
                }
                if (countIn) {
                    player.pauseAll()
                    player.seekAll(a)
                    playBeats(a)
                } else {
                    player.seekAll(a)
                    updateInfo()
                }
            }
            delay(30)
        }
    }
}
