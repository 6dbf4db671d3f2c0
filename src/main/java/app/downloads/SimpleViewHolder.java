package app.downloads;

import androidx.cardview.widget.CardView;

import v1.V_2;

import bindings.ItemBinding;

/**
 * The binding's root must be a CardView, or construction throws ClassCastException.
 */
public final class SimpleViewHolder extends V_2 {
    public final ItemBinding binding;

    public SimpleViewHolder(ItemBinding itemBinding) {
        super((CardView) itemBinding.root);
        this.binding = itemBinding;
    }
}
