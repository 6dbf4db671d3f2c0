package app.playback

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs one of the database coroutine bodies written as Java SuspendLambdas (AddFavorite,
 * PlaylistsLoader, CreatePlaylist...) on the IO dispatcher and returns what its body returns.
 */
@Suppress("UNCHECKED_CAST")
internal suspend fun <T> onIo(body: Function2<CoroutineScope, Continuation<T>, Any?>): T =
    withContext(Dispatchers.IO, body as suspend CoroutineScope.() -> T)
