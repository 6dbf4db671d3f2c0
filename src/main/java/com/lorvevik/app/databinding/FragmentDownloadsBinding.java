/*
 * Keeps the downloads screen's views as final fields: separate audio and video lists, the tab bar,
 * a switch, and two texts renamed from their layout ids. The constructor only copies its
 * arguments, so a null argument stays null in its field.
 */
package com.lorvevik.app.databinding;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.tabs.TabLayout;

/** Views of fragment_downloads, looked up once by DownloadsFragment.onCreateView. */
public final class FragmentDownloadsBinding {
    public final LinearLayout rootView;
    public final RecyclerView audioList;
    public final RecyclerView videoList;
    public final SwitchMaterial switchView;
    public final TabLayout tabLayout;
    /** version_info: the "nothing downloaded yet" text. */
    public final TextView emptyText;
    /** yt_link: the "@usuario · Salir" account label. */
    public final TextView logoutView;

    /**
     * versionInfo becomes emptyText and ytLink becomes logoutView. These two TextView parameters
     * are adjacent and of the same type, so callers must pass them in this order.
     */
    public FragmentDownloadsBinding(LinearLayout rootView, RecyclerView audioList, RecyclerView videoList, SwitchMaterial switchView, TabLayout tabLayout, TextView versionInfo, TextView ytLink) {
        this.rootView = rootView;
        this.audioList = audioList;
        this.videoList = videoList;
        this.switchView = switchView;
        this.tabLayout = tabLayout;
        this.emptyText = versionInfo;
        this.logoutView = ytLink;
    }
}
