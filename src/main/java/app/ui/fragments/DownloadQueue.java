package app.ui.fragments;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.model.ResultType;
import app.model.SearchResult;
import app.playback.Queue;
import db.downloads.DownloadEntity;

/**
 * Turns downloaded rows into a play queue for the player. Each playable row becomes a SearchResult
 * whose audioUrl (audio rows) or videoUrl (video rows) is the local file path.
 */
public final class DownloadQueue {
    private DownloadQueue() {
    }

    /**
     * The playable rows of rows, in order, starting at entity. Null when entity itself can't be
     * played: not READY, or its file is missing or empty.
     */
    public static Queue queueFor(List rows, DownloadEntity entity) {
        ArrayList<SearchResult> items = new ArrayList<>();
        int start = -1;
        for (Object row : rows) {
            DownloadEntity download = (DownloadEntity) row;
            String path = playablePath(download);
            if (path == null) {
                continue;
            }
            if (download.id.equals(entity.id)) {
                start = items.size();
            }
            boolean video = "VIDEO".equals(download.type);
            String artist = download.artist != null ? download.artist : "";
            items.add(new SearchResult(download.id, download.title != null ? download.title : "", artist,
                    video ? ResultType.VIDEO : ResultType.TRACK, 0L, "", video ? "" : path, video ? path : "",
                    false, "", false, 0));
        }
        return start < 0 ? null : new Queue(start, items);
    }

    /** The MP3 when it exists, else the original file; null for rows that are not ready. */
    private static String playablePath(DownloadEntity download) {
        if (!"READY".equals(download.status)) {
            return null;
        }
        String[] candidates = {download.mp3Path, download.originalPath};
        for (String path : candidates) {
            if (path != null && path.length() > 0) {
                File file = new File(path);
                if (file.isFile() && file.length() > 0) {
                    return path;
                }
            }
        }
        return null;
    }
}
