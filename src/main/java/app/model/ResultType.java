/*
 * Distinguishes track from video results; SearchResult stores one as its type.
 */
package app.model;

public enum ResultType { TRACK, VIDEO }
