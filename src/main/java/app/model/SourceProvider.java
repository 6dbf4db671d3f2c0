/*
 * Two source constants; SearchResult hashes and prints YOUTUBE for every result.
 */
package app.model;

public enum SourceProvider { YOUTUBE, SOUNDCLOUD }
