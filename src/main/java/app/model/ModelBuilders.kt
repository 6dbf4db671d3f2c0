package app.model

// Kotlin callers build the Java model classes with named arguments under these names.

/**
 * author = artist, thumbnailUrl = thumbUrl, streamUrl = audioUrl, previewUrl = videoUrl,
 * isExact = isOfficial, isWebResult = isCommunity.
 */
fun SearchResult(
    id: String,
    title: String,
    author: String,
    type: ResultType,
    durationSec: Long,
    thumbnailUrl: String,
    streamUrl: String,
    previewUrl: String,
    isExact: Boolean,
    officialChannel: String = "",
    isWebResult: Boolean = false,
): SearchResult = SearchResult(id, title, author, type, durationSec, thumbnailUrl, streamUrl, previewUrl, isExact, officialChannel, isWebResult, 0)

/**
 * trackName = artist, mediaType = type, streamUrl = sourceUrl, filePath = originalPath,
 * progressPercent = progress; no file path yet when filePath is left out.
 */
fun DownloadRecord(
    id: String,
    title: String,
    trackName: String,
    mediaType: MediaType,
    streamUrl: String,
    status: DownloadStatus,
    progressPercent: Int,
    filePath: String? = null,
): DownloadRecord = DownloadRecord(id, title, trackName, mediaType, streamUrl, filePath, status, progressPercent)
