package app.recording

/** El servidor terminó de separar la canción: las pistas se pueden bajar. */
object Listo : SeparationResult {
    override fun toString() = "Listo"
}

/** El servidor está separando la canción ahora. */
object Procesando : SeparationResult {
    override fun toString() = "Procesando"
}
