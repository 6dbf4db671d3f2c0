package db.downloads

/**
 * Kotlin form of DownloadEntity.copy: the named values replace the row's, the others are kept.
 * id, artist, type, sourceUrl and downloadedAt always come from the row.
 */
fun DownloadEntity.copy(
    title: String = this.title,
    originalPath: String? = this.originalPath,
    mp3Path: String? = this.mp3Path,
    status: String = this.status,
    progress: Int = this.progress,
): DownloadEntity = DownloadEntity(id, title, artist, type, sourceUrl, originalPath, mp3Path, status, progress, downloadedAt)
