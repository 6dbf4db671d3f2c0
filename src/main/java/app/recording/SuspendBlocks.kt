package app.recording

import kotlinx.coroutines.CoroutineScope

/**
 * Una corrutina escrita en Java (una SuspendLambda de dos argumentos: scope y continuación) vista
 * como el bloque suspend que es, para pasarla a withContext o launch desde Kotlin.
 */
@Suppress("UNCHECKED_CAST")
fun <T> Function2<*, *, *>.asBlock(): suspend CoroutineScope.() -> T = this as suspend CoroutineScope.() -> T
