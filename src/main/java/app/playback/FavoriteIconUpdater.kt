/*
 * Sets the player's favorite icon from a Boolean computed on the IO dispatcher. True gives the
 * filled icon tinted with the accent color, and false gives the outlined icon tinted with the
 * muted color. FavoriteIconUpdater wraps the same work as a coroutine body that Java can launch.
 */
package app.playback

import db.downloads.DownloadsDatabase
import app.model.SearchResult
import com.lorvevik.app.R
import com.lorvevik.app.ui.activities.PlayerActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

// FavoriteIconUpdater.kt — checks the favorite state and updates the favorite icon
suspend fun updateFavoriteIcon(activity: PlayerActivity, library: DownloadsDatabase, track: SearchResult) {
    // The Boolean returned by invoking TrackDeleteCoroutine(library, track) is read as the
    // favorite state.
    val isFavorite = withContext(Dispatchers.IO) {
        TrackDeleteCoroutine(library, track)()
    }
    val b = activity.binding
    // The view writes happen after withContext returns, on the caller's context. Each branch sets
    // both the image and the tint, so the icon cannot keep the other state's tint.
    if (isFavorite) {
        b.favoriteIcon.setImageResource(R.drawable.ic_favorite_filled)
        val accentColor = activity.getColor(R.color.accent)
        b.favoriteIcon.setColorFilter(accentColor)
    } else {
        b.favoriteIcon.setImageResource(R.drawable.ic_favorite_border)
        val mutedColor = activity.getColor(R.color.muted_foreground)
        b.favoriteIcon.setColorFilter(mutedColor)
    }
}

/**
 * [updateFavoriteIcon] as a coroutine body that Java launches: `FavoriteIconUpdater(activity,
 * database, track, null)`. The continuation argument is not used.
 */
class FavoriteIconUpdater(
    private val activity: PlayerActivity,
    private val library: DownloadsDatabase,
    private val track: SearchResult,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = updateFavoriteIcon(activity, library, track)
}
