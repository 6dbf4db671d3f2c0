/*
 * One message from the administrator: its server id, its time in milliseconds (compared with the
 * mensajes_desde mark) and its text.
 */
package app.account

/** Mensaje del administrador. */
data class AdminMessage(
    @JvmField val id: Long,
    @JvmField val timestamp: Long,
    @JvmField val text: String,
)
