/*
 * Lists the four values a DownloadRecord's status can hold, including an error state.
 */
package app.model;

public enum DownloadStatus {
    DOWNLOADING, CONVERTING, READY, ERROR
}
