/*
 * Click listener for one download list entry: both flags are fixed when the listener is built, so
 * a later change in the entry's state needs a new listener, and a click hands the stored
 * DownloadEntity to the adapter's mediaItems function.
 */
package app.downloads;

import android.view.View;

import db.downloads.DownloadEntity;

import kotlin.jvm.functions.Function1;

public final class ItemPlayClickListener implements View.OnClickListener {
    public final boolean isReady;
    public final boolean fileExists;
    public final MediaListAdapter callbacks;
    public final DownloadEntity item;

    /**
     * mediaItems is cast to Function1 only at click time, so by then it must hold a one-argument
     * function.
     */
    public ItemPlayClickListener(DownloadEntity downloadEntity, MediaListAdapter mediaListAdapter, boolean isReady, boolean fileExists) {
        this.isReady = isReady;
        this.fileExists = fileExists;
        this.callbacks = mediaListAdapter;
        this.item = downloadEntity;
    }

    @Override
    public final void onClick(View view) {
        // Clicks forward only when both flags are true. Otherwise they are silently ignored.
        if (this.isReady && this.fileExists) {
            ((Function1) this.callbacks.mediaItems).invoke(this.item);
        }
    }
}
