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
    val isFav = withContext(Dispatchers.IO) { database.isFavorite(result.id) }
    if (!isFav) {
        withContext(Dispatchers.IO) { database.addFavorite(result) }
        // The icon and tint change only after the database write succeeds, on the favourite
        // toggle (downloadButton; favoriteButton closes the screen).
        binding.downloadButton.setImageResource(R.drawable.ic_favorite)
        binding.downloadButton.setColorFilter(getColor(R.color.primary))
        Toast.makeText(this, "Añadido a favoritos", Toast.LENGTH_SHORT).show()
    } else {
        withContext(Dispatchers.IO) { database.removeFavorite(result.id) }
        binding.downloadButton.setImageResource(R.drawable.ic_favorite_border)
        binding.downloadButton.setColorFilter(getColor(R.color.text_primary))
        Toast.makeText(this, "Eliminado de favoritos", Toast.LENGTH_SHORT).show()
    }
}
