/*
 * Makes the keyboard's search key act like the search button: IME_ACTION_SEARCH triggers
 * performClick on it, so both paths go through one click handler. It returns true only for that
 * action and leaves other editor actions to default handling.
 */
package app.ui.fragments;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.lorvevik.app.databinding.FragmentSearchBinding;
import kotlin.jvm.internal.Intrinsics;

public final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    public final SearchFragment owner;

    public SearchEditorActionListener(SearchFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            FragmentSearchBinding binding = this.owner.binding;
            Intrinsics.checkNotNull(binding);
            binding.searchButton.performClick();
            handled = true;
        }
        return handled;
    }
}
