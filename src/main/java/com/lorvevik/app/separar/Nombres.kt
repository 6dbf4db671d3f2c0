/*
 * The analysis and the lyrics of a separated song under their Spanish names.
 */
package com.lorvevik.app.separar

typealias Analisis = app.recording.Analysis

typealias Letra = app.recording.Lyrics
