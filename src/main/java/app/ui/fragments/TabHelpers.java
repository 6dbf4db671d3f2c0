package app.ui.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.model.ResultType;
import app.model.SearchResult;
import app.playback.Queue;
import db.downloads.DownloadEntity;
import kotlin.math.MathKt;

/**
 * Static helpers of the tabs, under the class name their callers use: the play queue of the
 * downloaded rows (Downloads and Conversion tabs) and the About dialog's dp and label helpers.
 */
public final class TabHelpers {
    private TabHelpers() {
    }

    /**
     * The play queue of the player: the playable rows of rows, in order, starting at entity. Each
     * becomes a SearchResult whose audioUrl (audio rows) or videoUrl (video rows) is the local file
     * path. Null when entity itself can't be played: not READY, or its file is missing or empty.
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
        // A video row plays its video file; an audio row prefers its MP3.
        String[] candidates = "VIDEO".equals(download.type) ? new String[]{download.originalPath} : new String[]{download.mp3Path, download.originalPath};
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

    /** dp to pixels at the given screen density, rounded. */
    public static int dpToPx(float density, int dp) {
        return MathKt.roundToInt(dp * density);
    }

    /** LibraryFragment.createLabel for the About dialog; colorRes is a colour resource. */
    public static TextView makeLabel(Context ctx, float density, String text, float textSizeSp, int colorRes, boolean bold) {
        TextView tv = new TextView(ctx);
        tv.setText(text);
        tv.setTextSize(textSizeSp);
        tv.setTextColor(ctx.getColor(colorRes));
        if (bold) {
            tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        }
        return tv;
    }
}
