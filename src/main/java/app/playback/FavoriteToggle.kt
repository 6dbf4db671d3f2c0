package app.playback

import android.widget.Toast
import db.downloads.DownloadsDatabase
import app.model.SearchResult
import com.lorvevik.app.R
import com.lorvevik.app.ui.activities.PlayerActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

internal suspend fun PlayerActivity.toggleFavorite(
    database: DownloadsDatabase,
    result: SearchResult,
) {
    // The current state comes from the database, not from the button's look.
    val isFav = withContext(Dispatchers.IO) { database.isFavorite(result.track_hash) }
    if (!isFav) {
        withContext(Dispatchers.IO) { database.addFavorite(result) }
        // The icon and tint change only after the database write succeeds.
        // They go on the favourite toggle (downloadButton); favoriteButton closes the screen.
        binding.downloadButton.setImageResource(R.drawable.ic_favorite)
        binding.downloadButton.setColorFilter(getColor(R.color.primary))
        Toast.makeText(this, "Añadido a favoritos", Toast.LENGTH_SHORT).show()
    } else {
        withContext(Dispatchers.IO) { database.removeFavorite(result.track_hash) }
        binding.downloadButton.setImageResource(R.drawable.ic_favorite_border)
        binding.downloadButton.setColorFilter(getColor(R.color.text_primary))
        Toast.makeText(this, "Eliminado de favoritos", Toast.LENGTH_SHORT).show()
    }
}

/**
 * [toggleFavorite] as a coroutine body that Java launches: `FavoriteToggle(activity, database,
 * result, null)`. The continuation argument is not used.
 */
class FavoriteToggle(
    private val activity: PlayerActivity,
    private val database: DownloadsDatabase,
    private val result: SearchResult,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = activity.toggleFavorite(database, result)
}
