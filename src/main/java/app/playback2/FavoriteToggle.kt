package app.playback2

import android.widget.Toast
import db.downloads.DownloadsDatabase
import app.model.SearchResult
import com.lorvevik.app.R
import com.lorvevik.app.ui.activities.PlayerActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun PlayerActivity.toggleFavorite(
    database: DownloadsDatabase,
    result: SearchResult,
) {
    // The current state comes from the database, not from the button's look.
    val isFav = withContext(Dispatchers.IO) { database.isFavorite(result.track_hash) }
    if (!isFav) {
        withContext(Dispatchers.IO) { database.addFavorite(result) }
        // The icon and tint change only after the database write succeeds.
        binding.favoriteButton.setImageResource(R.drawable.ic_favorite)
        binding.favoriteButton.setColorFilter(getColor(R.color.primary))
        Toast.makeText(this, "Añadido a favoritos", Toast.LENGTH_SHORT).show()
    } else {
        withContext(Dispatchers.IO) { database.removeFavorite(result.track_hash) }
        binding.favoriteButton.setImageResource(R.drawable.ic_favorite_border)
        binding.favoriteButton.setColorFilter(getColor(R.color.text_primary))
        Toast.makeText(this, "Eliminado de favoritos", Toast.LENGTH_SHORT).show()
    }
}
