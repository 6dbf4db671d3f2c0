package app.ui.fragments;

import com.google.android.material.tabs.TabLayout;
import com.lorvevik.app.databinding.FragmentDownloadsBinding;

import db.downloads.DownloadsDatabase;

/**
 * DownloadsFragment adds this to the tab layout's selected listeners.
 * Tab 0 shows the audio list and tab 1 the video list; the position is kept in selectedTab, which
 * picks the empty text.
 */
public final class TabSelectionListener implements TabLayout.OnTabSelectedListener {
    public final DownloadsFragment fragment;

    public TabSelectionListener(DownloadsFragment downloadsFragment) {
        this.fragment = downloadsFragment;
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        DownloadsFragment downloadsFragment = this.fragment;
        FragmentDownloadsBinding binding = downloadsFragment.binding;
        if (binding == null || downloadsFragment.getContext() == null) {
            return;
        }
        int position = tab.getPosition();
        downloadsFragment.selectedTab = position;
        binding.audioList.setVisibility(position == 0 ? 0 : 8);
        binding.videoList.setVisibility(position == 0 ? 8 : 0);
        // The reload sets the empty text for the tab now shown.
        downloadsFragment.loadDownloads(DownloadsDatabase.cache.getInstance(downloadsFragment.requireContext()));
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }
}
