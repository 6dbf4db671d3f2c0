package app.playback

import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.media3.common.MediaItem
import app.model.SearchResult
import app.youtube.VideoFormatOption
import app.youtube.VideoStreamsBundle
import app.youtube.YouTubeSearchClient
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Coroutine bodies that PlaybackManager and PlaybackListener launch on PlaybackManager.scope (main
// thread). The YouTube lookups switch to IO themselves; the player is only touched on the main
// thread.

private suspend fun resolveStreams(videoId: String): VideoStreamsBundle? =
    YouTubeSearchClient().resolveStreams(videoId)

private suspend fun resolveAudioUrl(videoId: String): String? {
    // Resolved stream URLs are kept per video id, so replaying a song skips the lookup.
    PlaybackManager.cache.get(videoId)?.let { return it as String }
    val url = YouTubeSearchClient().resolvePlayableUrl(videoId)
    if (!url.isNullOrEmpty()) PlaybackManager.cache.put(videoId, url)
    return url
}

private fun isLocal(url: String) = url.startsWith("/") || url.startsWith("file://")

private fun playUri(url: String, positionMs: Long) {
    val player = PlaybackManager.player ?: return
    val uri = if (url.startsWith("/")) Uri.fromFile(File(url)) else Uri.parse(url)
    player.setMediaItem(MediaItem.fromUri(uri), positionMs)
    player.prepare()
    player.play()
}

/** Loads the streams of a video into the player at the current quality and reports that quality. */
private fun applyBundle(bundle: VideoStreamsBundle, positionMs: Long) {
    PlaybackManager.currentStream = bundle
    PlaybackManager.applyVideoStream(bundle, PlaybackManager.quality, positionMs)
    PlaybackManager.readyListener?.invoke(PlaybackManager.quality)
}

/**
 * Loads [url] for [track]: local files play directly; a YouTube item is resolved first, to its
 * video streams in video mode or to one audio stream otherwise.
 */
class LoadTrackTask(private val url: String, private val track: SearchResult) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        load()
        // Not in a finally: a task cancelled by a newer one must not hide that one's indicator.
        // Buffering reports true again through the player listener while the stream loads.
        PlaybackManager.stateListener?.invoke(false)
    }

    private suspend fun load() {
        if (isLocal(url)) {
            playUri(url, 0L)
            return
        }
        val videoId = PlaybackManager.extractVideoId(url)
        if (PlaybackManager.isVideoMode()) {
            val bundle = resolveStreams(videoId)
            if (bundle != null) {
                applyBundle(bundle, 0L)
                return
            }
            Log.w("PlaybackManager", "Sin streams de video para " + track.title + "; se reproduce el audio")
        }
        val streamUrl = resolveAudioUrl(videoId)
        if (streamUrl.isNullOrEmpty()) {
            Log.w("PlaybackManager", "No se pudo resolver el stream de " + track.title)
            PlaybackManager.context?.let {
                Toast.makeText(it, "No se pudo reproducir «" + track.title + "»", Toast.LENGTH_SHORT).show()
            }
            return
        }
        playUri(streamUrl, 0L)
    }
}

/** Switches the current item to the video [url] (the official clip), resuming at [positionMs]. */
class SwitchStream(private val url: String, private val positionMs: Long) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = invoke()

    /** The switch itself; it needs no scope, so the clip loader calls it directly. */
    suspend operator fun invoke() {
        val bundle = resolveStreams(PlaybackManager.extractVideoId(url))
        if (bundle != null) applyBundle(bundle, positionMs)
        PlaybackManager.stateListener?.invoke(false)
    }
}

/** Fetches the streams of [videoId] again and loads them at [quality], resuming at [positionMs]. */
class SwitchResolution(private val quality: String, private val positionMs: Long, private val videoId: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val bundle = resolveStreams(videoId)
        if (bundle != null) {
            PlaybackManager.currentStream = bundle
            PlaybackManager.applyVideoStream(bundle, quality, positionMs)
        }
        PlaybackManager.stateListener?.invoke(false)
    }
}

/**
 * Retry after a playback error: the progressive stream (video with its own audio) at [positionMs].
 * Without [progressiveUrl] the streams of [videoId] are fetched for one; if none can be found the
 * queue moves on when auto-advance allows it.
 */
class PlayBackupStream(
    private val progressiveUrl: String?,
    private val track: SearchResult,
    private val positionMs: Long,
    private val videoId: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        var url = progressiveUrl
        if (url.isNullOrEmpty()) {
            val bundle = resolveStreams(videoId)
            url = bundle?.formats?.firstOrNull { (it as VideoFormatOption).isProgressive }
                ?.let { (it as VideoFormatOption).videoUrl }
                ?: bundle?.defaultStreamUrl?.takeIf { it.isNotEmpty() }
        }
        if (url.isNullOrEmpty()) {
            // The cached audio URL may be the one that failed, so it is looked up afresh.
            PlaybackManager.cache.remove(videoId)
            url = resolveAudioUrl(videoId)
        }
        PlaybackManager.stateListener?.invoke(false)
        if (url.isNullOrEmpty()) {
            Log.w("PlaybackManager", "Sin stream de respaldo para " + track.title)
            if (PlaybackManager.autoAdvance && PlaybackManager.playlist.size > 1) PlaybackManager.next()
            return
        }
        playUri(url, positionMs)
    }
}

/** Waits [seconds] after a failed track and then moves to the next one. */
class DelayedReset(private val seconds: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(seconds * 1000L)
        PlaybackManager.next()
    }
}
