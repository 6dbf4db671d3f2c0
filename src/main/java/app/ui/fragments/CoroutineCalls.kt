package app.ui.fragments

import android.content.Context
import app.model.LibrarySection
import app.model.SearchResult
import app.recording.SeparatedSong
import app.youtube.FindOfficialVideoCoroutine
import app.youtube.YouTubeSearchClient
import db.DatabaseProvider
import db.downloads.DownloadEntity
import db.downloads.DownloadsDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

/**
 * Names under which the Kotlin code of the tabs calls the coroutine bodies written in Java (each a
 * SuspendLambda taking a scope and a continuation). Each one only forwards to that class, so the
 * work runs in the caller's coroutine, on the caller's dispatcher.
 */

/** Runs a Java coroutine body as a block of the current coroutine and returns its result. */
@Suppress("UNCHECKED_CAST")
private suspend fun <T> runBody(body: Any): T = coroutineScope { (body as suspend CoroutineScope.() -> T)(this) }

/** The same, for callers that build the step first and invoke() it later. */
private fun <T> step(body: Any): suspend () -> T = { runBody(body) }

/** Every download row; see AllDownloadsCoroutine. */
internal fun AllDownloadsCoroutine(database: DownloadsDatabase): suspend () -> List<DownloadEntity> =
    step(AllDownloadsCoroutine(database, null))

/** The READY download rows; see ReadyEntitiesCoroutine. */
internal fun ReadyEntitiesCoroutine(database: DownloadsDatabase): suspend () -> List<DownloadEntity> =
    step(ReadyEntitiesCoroutine(database, null))

/** Deletes one download's files and row; see DeleteDownloadsCoroutine. */
internal fun DeleteDownloadsCoroutine(context: Context, dl: DownloadEntity, database: DownloadsDatabase): suspend () -> Unit =
    step(DeleteDownloadsCoroutine(context, dl, database, null))

/** Records the new MP3 path of a download; see EntityInsertCoroutine. */
internal fun EntityInsertCoroutine(database: DownloadsDatabase, dl: DownloadEntity, mp3Path: String): suspend () -> Unit =
    step(EntityInsertCoroutine(database, dl, mp3Path, null))

/** The official video of a track, or null; see app.youtube.FindOfficialVideoCoroutine. */
internal fun FindOfficialVideoCoroutine(client: YouTubeSearchClient, title: String, artist: String, durationSec: Long): suspend () -> SearchResult? =
    step(FindOfficialVideoCoroutine(client, title, artist, durationSec, null))

/** Up to limit results for the query in the given section; see app.youtube.SearchLambda. */
internal fun SearchLambda(section: LibrarySection, client: YouTubeSearchClient, query: String, limit: Int): suspend () -> List<SearchResult> =
    step(app.youtube.SearchLambda(section, client, query, limit, null))

/** The songs and the saved lists; see LoadListsCoroutine. */
internal suspend fun LoadListsCoroutine(context: Context): Pair<List<SeparatedSong>, Map<String, List<String>>> =
    runBody(LoadListsCoroutine(context, null))

/** The songs alone; see LoadFilesCoroutine. */
internal suspend fun LoadFilesCoroutine(context: Context): List<SeparatedSong> =
    runBody(LoadFilesCoroutine(context, null))

/** The MP3 extraction of one file; see download.AudioExtractJob (its source is the video file). */
internal fun AudioExtractJob(context: Context, videoPath: String, title: String, artist: String): download.AudioExtractJob =
    download.AudioExtractJob(context, videoPath, title, artist)

/** The shared database, as the conversion step asks for it. */
internal fun DatabaseProvider.get(context: Context): DownloadsDatabase = getInstance(context)
