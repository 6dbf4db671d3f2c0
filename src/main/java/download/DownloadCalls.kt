package download

import android.content.Context
import app.model.DownloadRecord
import app.ui.fragments.DelegatingAction
import app.youtube.VideoFormatOption

/**
 * Names under which the download code calls its steps. Each one only forwards to the function or
 * class that does the work.
 */

/** Result callback of an audio download: gets the usable file path, or null on failure. */
typealias ResultCallback = ((String?) -> Unit)?

/** Converts one downloaded file to MP3 and publishes it; see AudioExtractJob. */
suspend fun convertAudio(context: Context, sourcePath: String, title: String, artist: String): String? =
    AudioExtractJob(context, sourcePath, title, artist)()

/**
 * Downloads one video in the given format. Title and artist go to videoDownloadTask swapped, as
 * runAudioDownloadJob does for audio.
 */
suspend fun downloadVideo(
    videoId: String,
    title: String,
    artist: String,
    format: String,
    context: Context,
    updater: (Int) -> Unit,
): DownloadRecord = videoDownloadTask(artist, title, context, format, videoId, updater)

// The notifiers below run at once on the caller's thread (the callers switch to Main first).

fun AudioSavedNotifier(mp3Path: String?, context: Context, onResult: ResultCallback, originalPath: String?) {
    AudioSavedNotifier(mp3Path, context, onResult, originalPath, null).invokeSuspend(Unit)
}

fun AudioErrorNotifier(context: Context, onResult: ResultCallback) {
    AudioErrorNotifier(context, onResult, null).invokeSuspend(Unit)
}

fun AudioFailureCallback(onResult: ResultCallback) {
    AudioFailureCallback(onResult, null).invokeSuspend(Unit)
}

fun Mp3SavedNotifier(context: Context, onDone: DelegatingAction) {
    Mp3SavedNotifier(context, onDone, null).invokeSuspend(Unit)
}

fun Mp3FailedNotifier(context: Context, onDone: DelegatingAction) {
    Mp3FailedNotifier(context, onDone, null).invokeSuspend(Unit)
}

fun ConversionErrorNotifier(context: Context, error: Exception, onDone: DelegatingAction) {
    ConversionErrorNotifier(context, error, onDone, null).invokeSuspend(Unit)
}

fun notifyVideoSaved(context: Context, savedPath: String?, label: String) {
    VideoSavedNotifier(context, savedPath, label, null).invokeSuspend(Unit)
}

fun notifyVideoError(context: Context, label: String) {
    VideoErrorNotifier(context, label, null).invokeSuspend(Unit)
}

// VideoFormatOption under the names the video download uses.

val VideoFormatOption.quality: String get() = qualityLabel

val VideoFormatOption.downloadUrl: String get() = videoUrl

val VideoFormatOption.audioStreamUrl: String? get() = audioUrl
