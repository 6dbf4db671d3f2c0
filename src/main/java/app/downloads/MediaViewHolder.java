package app.downloads;

import androidx.cardview.widget.CardView;

import databinding.ItemBinding;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The binding's mainView card serves as this holder's root view.
 */
public final class MediaViewHolder extends RecyclerView.ViewHolder {
    public final ItemBinding binding;

    public MediaViewHolder(ItemBinding binding) {
        super((CardView) binding.mainView);
        this.binding = binding;
    }
}
