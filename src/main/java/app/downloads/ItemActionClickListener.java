/*
 * Routes a tap on a card action button to the owning adapter: kind 0 passes the item to onDelete,
 * and every other kind passes it to onConvert.
 */
package app.downloads;

import android.view.View;

import db.downloads.DownloadEntity;

import kotlin.jvm.functions.Function1;

public final class ItemActionClickListener implements View.OnClickListener {
    public final int kind;
    public final MediaListAdapter owner;
    public final DownloadEntity item;

    public ItemActionClickListener(MediaListAdapter mediaListAdapter, DownloadEntity downloadEntity, int i) {
        this.kind = i;
        this.owner = mediaListAdapter;
        this.item = downloadEntity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ((Function1) this.owner.onDelete).invoke(this.item);
                return;
            // Any non-zero kind, not just 1, takes this branch.
            default:
                this.owner.onConvert.invoke(this.item);
                return;
        }
    }
}
