/*
 * Keeps an ItemMusicBinding for one search-result row and uses the binding's mainView card as the
 * holder's item view.
 */
package app.downloads;

import androidx.cardview.widget.CardView;

import com.lorvevik.app.databinding.ItemMusicBinding;

import androidx.recyclerview.widget.RecyclerView;

public final class MediaViewHolder extends RecyclerView.ViewHolder {
    public final ItemMusicBinding binding;

    public MediaViewHolder(ItemMusicBinding binding) {
        super((CardView) binding.mainView);
        this.binding = binding;
    }
}
