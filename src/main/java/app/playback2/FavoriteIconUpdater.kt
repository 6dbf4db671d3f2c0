package app.playback2

import db.downloads.DownloadsDatabase
import app.model.SearchResult
import com.lorvevik.app.R
import com.lorvevik.app.ui.activities.PlayerActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// FavoriteIconUpdater.kt — checks the favorite state and updates the favorite icon
suspend fun updateFavoriteIcon(activity: PlayerActivity, library: DownloadsDatabase, track: SearchResult) {
    val isFavorite = withContext(Dispatchers.IO) {
        // Its Boolean result picks the icon: true shows the filled one.
        library.isFavorite(track.id)
    }
    // Each branch sets image and tint together, so icon and colour always match.
    val b = activity.binding
    if (isFavorite) {
        b.downloadButton.setImageResource(R.drawable.ic_favorite_filled)
        val accentColor = activity.getColor(R.color.accent)
        b.downloadButton.setColorFilter(accentColor)
    } else {
        b.downloadButton.setImageResource(R.drawable.ic_favorite_border)
        val mutedColor = activity.getColor(R.color.muted_foreground)
        b.downloadButton.setColorFilter(mutedColor)
    }
}
