package app.downloads;

import android.view.View;

import db.downloads.DownloadEntity;

import kotlin.jvm.functions.Function1;

public final class ItemDeleteClickListener implements View.OnClickListener {
    public final boolean enabled;
    public final boolean downloaded;
    public final MediaListAdapter callbacks;
    public final DownloadEntity item;

    public ItemDeleteClickListener(DownloadEntity downloadEntity, MediaListAdapter mediaListAdapter, boolean z, boolean z2) {
        this.enabled = z;
        this.downloaded = z2;
        this.callbacks = mediaListAdapter;
        this.item = downloadEntity;
    }

    @Override
    public final void onClick(View view) {
        // Clicks forward only when both flags are true. Otherwise they are silently ignored.
        if (this.enabled && this.downloaded) {
            ((Function1) this.callbacks.mediaItems).invoke(this.item);
        }
    }
}
