package app.ui.fragments;

import tabs.TabListener;

/**
 * DownloadsFragment adds this to the tab layout's selected listeners.
 */
public final class TabSelectionListener implements TabListener {
    public final DownloadsFragment fragment;

    public TabSelectionListener(DownloadsFragment downloadsFragment) {
        this.fragment = downloadsFragment;
    }
}
