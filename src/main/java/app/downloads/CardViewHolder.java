/*
 * Holds an inflated download-card binding so the adapter can reach its child views, with the
 * binding's root card as the holder's item view.
 */
package app.downloads;

import androidx.cardview.widget.CardView;

import androidx.recyclerview.widget.RecyclerView;

import media.ItemDownloadBinding;

public final class CardViewHolder extends RecyclerView.ViewHolder {
    public final ItemDownloadBinding binding;

    public CardViewHolder(ItemDownloadBinding itemDownloadBinding) {
        super((CardView) itemDownloadBinding.root);
        this.binding = itemDownloadBinding;
    }
}
