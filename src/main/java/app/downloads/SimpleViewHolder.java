package app.downloads;

import androidx.cardview.widget.CardView;

import androidx.recyclerview.widget.RecyclerView;

import bindings.ItemBinding;

/**
 * The binding's root must be a CardView, or construction throws ClassCastException.
 */
public final class SimpleViewHolder extends RecyclerView.ViewHolder {
    public final ItemBinding binding;

    public SimpleViewHolder(ItemBinding itemBinding) {
        super((CardView) itemBinding.root);
        this.binding = itemBinding;
    }
}
