/*
 * Dispatches an external intent action to a search, conversion or download run whose outcome is
 * only logged under one tag. "search" runs two section searches for the same query. "convert"
 * turns the first stored audio item into an MP3 beside its source. "download" fetches one item and
 * stores a row in the downloads database when it is ready. Missing extras fall back to fixed
 * defaults, and an unknown action does nothing.
 */
package app.playback

import android.content.Intent
import android.util.Log
import db.downloads.DownloadEntity
import db.downloads.DownloadsDatabase
import app.conversion.convert
import app.model.DownloadStatus
import app.model.LibrarySection
import app.model.MediaType
import app.youtube.SearchLambda
import app.youtube.YouTubeSearchClient
import com.lorvevik.app.ui.activities.MainActivity
import download.audioDownloadTask
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// IntentActionHandler.kt — handles external intents (search, download, convert)
suspend fun handleIntentAction(action: String, intent: Intent, activity: MainActivity) {
    when (action) {
        "search" -> {
            val query = intent.getStringExtra("query") ?: "Coldplay"
            // The two searches run one after the other, each on IO with its own new client, and
            // only their result counts are used.
            val libResults = withContext(Dispatchers.IO) {
                SearchLambda(LibrarySection.LIBRARY, YouTubeSearchClient(), query, 30)()
            }
            val freeResults = withContext(Dispatchers.IO) {
                SearchLambda(LibrarySection.FREE, YouTubeSearchClient(), query, 30)()
            }
            Log.i("lorveVik_Test", "SEARCH_SUCCESS: libCount=${libResults.size}, freeCount=${freeResults.size}")
        }
        "convert" -> {
            val db = DownloadsDatabase.cache.getInstance(activity)
            val audio = db.dao.getAudioItems()
            // With no audio items stored, the action logs a warning and returns without converting
            // anything.
            if (audio.isEmpty()) {
                Log.w("lorveVik_Test", "CONVERT: No audio items in DB to convert")
                return
            }
            // Only the first audio item is converted, and the rest are left untouched.
            val item = audio.first()
            // Output goes next to the source file, with the extension replaced by .mp3
            val out = item.originalPath.let { path ->
                val parent = File(path).parentFile
                // For example, /music/song.m4a gives /music/song.mp3. A path with no parent, such
                // as song.m4a, keeps its extension and becomes song.m4a.mp3.
                if (parent != null) {
                    val name = File(path).nameWithoutExtension + ".mp3"
                    File(parent, name).absolutePath ?: (path + ".mp3")
                } else {
                    path + ".mp3"
                }
            }
            Log.i("lorveVik_Test", "Converting: ${item.originalPath} -> $out")
            val ok = convert(item.originalPath, out, activity, item.title, item.artist)
            // Existence and size are read from disk after the call, and length reports 0 for a
            // missing file.
            Log.i("lorveVik_Test", "CONVERT_RESULT: ok=$ok, exists=${File(out).exists()}, bytes=${File(out).length()}")
        }
        "download" -> {
            val videoId = intent.getStringExtra("video_id") ?: "e-S1k9-soT4"
            val title = intent.getStringExtra("title") ?: "Cold Heart"
            val typeStr = intent.getStringExtra("type") ?: "AUDIO"
            // Only the exact string "VIDEO" selects video, so any other value, including "video",
            // gives AUDIO.
            val mediaType = if (typeStr == "VIDEO") MediaType.VIDEO else MediaType.AUDIO
            val result = withContext(Dispatchers.IO) {
                // The download runs on IO with an empty artist and a no-op progress listener, so
                // no progress reaches the UI.
                audioDownloadTask(
                    artist = "",
                    titleRaw = title,
                    mediaType = mediaType,
                    urlOrVideoId = videoId,
                    context = activity,
                    progressListener = {}
                )
            }
            Log.i("lorveVik_Test", "DOWNLOAD_RESULT: status=${result.status}, path=${result.originalPath}")
            // Only a READY result is stored, and any other status ends after the log line.
            if (result.status == DownloadStatus.READY) {
                val db = DownloadsDatabase.cache.getInstance(activity)
                val now = System.currentTimeMillis()
                // The type actually downloaded is stored; progress is fixed at 100.
                val entity = DownloadEntity(
                    result.id, result.title, "Test Artist",
                    mediaType.name, videoId, result.originalPath,
                    null, "READY", 100, now
                )
                db.dao.insert(entity)
                // The full list is read back only to log the total row count.
                val all = db.dao.getAll()
                Log.i("lorveVik_Test", "DB_INSERTED: id=${result.id}, totalCount=${all.size}")
            }
        }
    }
}
