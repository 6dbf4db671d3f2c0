/*
 * The stem downloads as SeparadorClient starts them: each call builds the download, and invoking
 * the result runs it in the caller's coroutine.
 */
package app.recording

import android.content.Context
import kotlinx.coroutines.coroutineScope

/** Downloads [stems] of the song [id] that are not on the phone yet (TrackDownloader). */
fun TrackDownloader(
  context: Context,
  id: String,
  stems: List<String>,
  onProgress: ((Int) -> Unit)?,
): suspend () -> SeparationResult = {
  coroutineScope(TrackDownloader(context, id, stems, onProgress ?: {}, null).asBlock())
}

/** Downloads the two voice stems of the song [id]; null, or the first error code. */
fun VoiceDownloader(context: Context, id: String): suspend () -> String? = {
  coroutineScope(DownloadVoicesJob(context, id, null).asBlock())
}
