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
