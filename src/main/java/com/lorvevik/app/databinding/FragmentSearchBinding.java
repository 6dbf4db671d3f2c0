package com.lorvevik.app.databinding;

import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;

/**
 * Views of fragment_search, looked up once by SearchFragment.onCreateView.
 */
public final class FragmentSearchBinding {
    public final LinearLayout rootView;
    /** btnBuscar: the "Canciones" tab. */
    public final MaterialButton songsButton;
    /** btnLibre: free YouTube search tab. */
    public final MaterialButton freeSearchButton;
    /** btnSources: the "Videos" tab. */
    public final MaterialButton videosButton;
    /** btnSearch */
    public final ImageButton searchButton;
    /** searchBar: the header row. */
    public final LinearLayout headerLayout;
    /** etQuery */
    public final EditText queryInput;
    /** rvResultados */
    public final RecyclerView resultsList;
    /** swipe */
    public final SwipeRefreshLayout swipeRefresh;
    /** tvInfo: search status and "no results" text. */
    public final TextView messageText;

    public FragmentSearchBinding(LinearLayout rootView, MaterialButton btnBuscar, MaterialButton btnLibre, MaterialButton btnSources, ImageButton btnSearch, LinearLayout searchBar, EditText etQuery, RecyclerView rvResultados, SwipeRefreshLayout swipe, TextView tvInfo) {
        this.rootView = rootView;
        this.songsButton = btnBuscar;
        this.freeSearchButton = btnLibre;
        this.videosButton = btnSources;
        this.searchButton = btnSearch;
        this.headerLayout = searchBar;
        this.queryInput = etQuery;
        this.resultsList = rvResultados;
        this.swipeRefresh = swipe;
        this.messageText = tvInfo;
    }
}
