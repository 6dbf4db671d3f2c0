/*
 * Wraps a downloaded-track card binding so listeners and binders can reach its views, using the
 * binding's root card as the item view.
 */
package app.downloads;

import androidx.cardview.widget.CardView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvevik.app.databinding.ItemDownloadedTrackBinding;

public final class SimpleViewHolder extends RecyclerView.ViewHolder {
    public final ItemDownloadedTrackBinding binding;

    public SimpleViewHolder(ItemDownloadedTrackBinding itemBinding) {
        super((CardView) itemBinding.root);
        this.binding = itemBinding;
    }
}
