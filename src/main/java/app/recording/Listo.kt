package app.recording

/** El servidor terminó de separar la canción: las pistas se pueden bajar. */
object Listo : SeparationResult, EstadoSeparador.Listo {
    override fun toString() = "Listo"
}

/** El servidor está separando la canción ahora. */
object Procesando : SeparationResult, EstadoSeparador.Procesando {
    override fun toString() = "Procesando"
}
