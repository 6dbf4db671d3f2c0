package app.recording

/**
 * The kinds of [SeparationResult] as the separation flow tells them apart: ErrorResult is a
 * [Fallo], QueuePosition is [EnCola], and the [Listo] and [Procesando] objects are the other two.
 */
interface EstadoSeparador {
    interface Fallo : EstadoSeparador {
        val code: String
    }

    interface EnCola : EstadoSeparador {
        val posicion: Int
    }

    interface Procesando : EstadoSeparador

    interface Listo : EstadoSeparador
}
