package app.refresh;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorvevik.app.databinding.FragmentSearchBinding;

import app.ui.fragments.SearchFragment;
import kotlin.text.StringsKt;

/**
 * Pull to refresh on the search results (kind 9): searches again with the trimmed query, or only
 * stops the spinner when the query is blank.
 */
public final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final int kind;
    public final SearchFragment fragment;

    public RefreshListener(SearchFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        FragmentSearchBinding binding = this.fragment.binding;
        // A search still running keeps the spinner; its end stops it.
        if (binding == null || this.fragment.searchPending) {
            return;
        }
        String query = StringsKt.trim((CharSequence) binding.queryInput.getText().toString()).toString();
        if (query.length() > 0) {
            this.fragment.search(query);
        } else {
            binding.swipeRefresh.setRefreshing(false);
        }
    }
}
