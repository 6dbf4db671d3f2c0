package app.downloads;

import androidx.cardview.widget.CardView;

import databinding.ItemBinding;

import v1.V_2;

/**
 * The binding's mainView card serves as this holder's root view.
 */
public final class MediaViewHolder extends V_2 {
    public final ItemBinding binding;

    public MediaViewHolder(ItemBinding binding) {
        super((CardView) binding.mainView);
        this.binding = binding;
    }
}
