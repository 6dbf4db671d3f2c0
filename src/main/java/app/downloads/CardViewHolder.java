package app.downloads;

import androidx.cardview.widget.CardView;

import v1.V_2;

import media.ItemDownloadBinding;

/**
 * The binding's root must be a CardView, or construction throws ClassCastException.
 */
public final class CardViewHolder extends V_2 {
    public final ItemDownloadBinding binding;

    public CardViewHolder(ItemDownloadBinding itemDownloadBinding) {
        super((CardView) itemDownloadBinding.root);
        this.binding = itemDownloadBinding;
    }
}
