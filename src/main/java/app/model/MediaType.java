/*
 * Distinguishes audio from video; DownloadRecord stores one in its type field.
 */
package app.model;

public enum MediaType { AUDIO, VIDEO }
