/*
 * Forwards a click on a search-result row to one of the adapter's handlers, passing the row's
 * SearchResult. kind picks the handler: 0 calls onConvert, 1 calls onOpen, and any other value
 * calls the handler that the search-results constructor stored in trackItems.
 */
package app.downloads;

import android.view.View;

import app.ui.fragments.DownloadResultHandler;

import app.model.SearchResult;

public final class MediaActionListener implements View.OnClickListener {
    // Selects which adapter callback receives the clicked item
    public final int kind;
    public final SearchResult item;
    public final MediaListAdapter adapter;

    public MediaActionListener(MediaListAdapter mediaListAdapter, SearchResult item, int kind) {
        this.kind = kind;
        this.adapter = mediaListAdapter;
        this.item = item;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ((DownloadResultHandler) this.adapter.onConvert).invoke(this.item);
                return;
            case 1:
                ((DownloadResultHandler) this.adapter.onOpen).invoke(this.item);
                return;
            // This branch needs the adapter in mode 1, where trackItems holds a handler and not
            // the list.
            default:
                ((DownloadResultHandler) this.adapter.trackItems).invoke(this.item);
                return;
        }
    }
}
