/*
 * Opens a download on long press through the adapter's optional onOpen callback, using readiness
 * and file existence captured when the listener was made.
 */
package app.downloads;

import android.view.View;

import db.downloads.DownloadEntity;

import kotlin.jvm.functions.Function1;

public final class ItemLongClickListener implements View.OnLongClickListener {
    public final MediaListAdapter callbacks;
    public final boolean isReady;
    public final boolean fileExists;
    public final DownloadEntity item;

    public ItemLongClickListener(DownloadEntity downloadEntity, MediaListAdapter mediaListAdapter, boolean isReady, boolean fileExists) {
        this.callbacks = mediaListAdapter;
        this.isReady = isReady;
        this.fileExists = fileExists;
        this.item = downloadEntity;
    }

    @Override
    public final boolean onLongClick(View view) {
        Function1 onOpen = this.callbacks.onOpen;
        if (onOpen != null && this.isReady && this.fileExists) {
            onOpen.invoke(this.item);
            return true;
        }
        // Returning false leaves the long press unconsumed when there is no callback or the file
        // can't be opened.
        return false;
    }
}
