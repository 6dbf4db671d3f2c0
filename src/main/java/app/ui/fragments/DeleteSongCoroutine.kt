/*
 * Calls PermanentDeletion.deleteTrack with the song's id, shows its result message with the title
 * as a toast, then reloads the library.
 */
package app.ui.fragments

import android.content.Context
import app.recording.PermanentDeletion
import app.recording.SeparatedSong

suspend fun LibraryFragment.deleteSong(context: Context, item: SeparatedSong, fragment: LibraryFragment) {
  val result = PermanentDeletion.deleteTrack(context, item.songId)
  showToast(PermanentDeletion.resultMessage(result, item.title))
  reloadLibrary()
}
