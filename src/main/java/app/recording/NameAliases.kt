/*
 * Other names for the separation classes, as parts of this package call them: the chord analysis,
 * the diagram's instrument, the timed lyrics and the stems folder helpers.
 */
package app.recording

typealias SongAnalysis = Analysis

typealias DiagramMode = Instrument

typealias Timeline = Lyrics

typealias LetraProvider = LyricsParser

/** Where the stems of each song are kept, and what the separation service is asked. */
typealias DownloadPaths = SeparadorClient

/** The track players of the mixer. */
typealias AudioPlayer = androidx.media3.exoplayer.ExoPlayer

/** The length of the loaded media in ms, or a negative value while it is not known. */
fun AudioPlayer.duration(): Long = getDuration()
