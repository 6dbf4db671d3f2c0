package app.downloads;

import android.view.View;

import db.downloads.DownloadEntity;

import kotlin.jvm.functions.Function1;

public final class ItemLongClickListener implements View.OnLongClickListener {
    public final MediaListAdapter callbacks;
    public final boolean enabled;
    public final boolean downloaded;
    public final DownloadEntity item;

    public ItemLongClickListener(DownloadEntity downloadEntity, MediaListAdapter mediaListAdapter, boolean z, boolean z2) {
        this.callbacks = mediaListAdapter;
        this.enabled = z;
        this.downloaded = z2;
        this.item = downloadEntity;
    }

    @Override
    public final boolean onLongClick(View view) {
        // onOpen may be null, and then the long press is not handled.
        Function1 onOpen = this.callbacks.onOpen;
        if (onOpen != null && this.enabled && this.downloaded) {
            onOpen.invoke(this.item);
            // Returning true marks the long press as consumed. Returning false leaves it
            // unhandled.
            return true;
        }
        return false;
    }
}
