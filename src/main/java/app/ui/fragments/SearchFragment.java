/*
 * Search screen that holds a YouTubeSearchClient and lists results in one of three modes.
 * onCreateView builds the binding. onViewCreated wires the result adapter, the mode buttons, the
 * search button, the keyboard action and pull-to-refresh, then calls setSource to mark the current
 * mode. setSource restyles the mode buttons and reruns any non-blank query. search logs the query,
 * shows the busy state and launches SearchResultsCoroutine on lifecycleScope. The binding is null
 * outside the view's lifetime.
 */
package app.ui.fragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.lorvevik.app.R;

import java.util.List;

import app.account.AccountRepository;
import com.lorvevik.app.databinding.FragmentSearchBinding;
import app.downloads.MediaListAdapter;
import app.model.LibrarySection;
import app.refresh.RefreshListener;
import app.youtube.YouTubeSearchClient;
import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class SearchFragment extends Fragment {
    /**
     * Null before onCreateView and after onDestroyView; setSource and onViewCreated assume it is
     * set.
     */
    public FragmentSearchBinding binding;
    /**
     * Created once per fragment instance, so the same client survives when the view is recreated.
     */
    public final YouTubeSearchClient searchClient = new YouTubeSearchClient();
    public MediaListAdapter adapter;
    /**
     * Starts as LIBRARY. Both search and setSource branch on its ordinal 0, 1 or 2 and throw
     * NoWhenBranchMatchedException for any other value.
     */
    public LibrarySection source = LibrarySection.LIBRARY;
    /**
     * Starts as an empty list.
     */
    public List items = CollectionsKt.emptyList();
    /**
     * search sets this to true each time it launches a query.
     */
    public boolean searchPending = false;

    /**
     * Starts a search for query on the current source. It does nothing when there is no view. When
     * the fragment is detached it skips only the event log and still searches. The UI is put into
     * its busy state before the coroutine is launched, so the spinner and disabled button are
     * already showing when results can arrive.
     */
    public final void search(String query) {
        String sectionLabel;
        FragmentSearchBinding searchBinding = this.binding;
        if (searchBinding == null) {
            return;
        }
        // The ordinal picks the section label sent with the logged event: 0 gives "canciones", 1
        // "videos" and 2 "libre". An unknown ordinal throws before any logging or UI change.
        int ordinal = this.source.ordinal();
        if (ordinal == 0) {
            sectionLabel = "canciones";
        } else if (ordinal == 1) {
            sectionLabel = "videos";
        } else {
            if (ordinal != 2) {
                throw new NoWhenBranchMatchedException();
            }
            sectionLabel = "libre";
        }
        Context context = getContext();
        if (context != null) {
            Intrinsics.checkNotNullParameter(query, "texto");
            AccountRepository.logEvent(context, "busqueda", query, sectionLabel);
        }
        this.searchPending = true;
        searchBinding.swipeRefresh.setRefreshing(true);
        View searchButton = searchBinding.searchButton;
        searchButton.setEnabled(false);
        // The button is dimmed to 60% opacity in addition to being disabled.
        searchButton.setAlpha(0.6f);
        TextView textView = searchBinding.messageText;
        textView.setVisibility(0);
        textView.setText("Buscando \"" + query + "\"…");
        // The coroutine receives the fragment and the query. Because it runs on lifecycleScope, it
        // is cancelled when the fragment's lifecycle is destroyed.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new SearchResultsCoroutine(this, query).invoke(continuation));
    }

    /**
     * First resets all three mode buttons to the surface-variant background with on-surface text.
     * Only then does it give the selected button the primary background with white text and set a
     * matching hint. Resetting everything first means no earlier selection stays highlighted.
     * Needs an attached fragment and a live view, because requireContext and the checkNotNull
     * calls throw otherwise.
     */
    public final void setSource(LibrarySection librarySection) {
        int colorPrimary;
        int colorWhite;
        int colorSurfaceVariant;
        int colorOnSurface;
        this.source = librarySection;
        Context context = requireContext();
        colorPrimary = context.getColor(R.color.colorPrimary);
        Context contextRequireContext2 = requireContext();
        colorWhite = contextRequireContext2.getColor(R.color.colorWhite);
        Context contextRequireContext3 = requireContext();
        colorSurfaceVariant = contextRequireContext3.getColor(R.color.colorSurfaceVariant);
        Context contextRequireContext4 = requireContext();
        colorOnSurface = contextRequireContext4.getColor(R.color.colorOnSurface);
        FragmentSearchBinding searchBinding = this.binding;
        Intrinsics.checkNotNull(searchBinding);
        MaterialButton materialButton = searchBinding.songsButton;
        materialButton.setBackgroundTintList(ColorStateList.valueOf(colorSurfaceVariant));
        FragmentSearchBinding searchBinding2 = this.binding;
        Intrinsics.checkNotNull(searchBinding2);
        MaterialButton materialButton2 = searchBinding2.songsButton;
        materialButton2.setTextColor(colorOnSurface);
        FragmentSearchBinding searchBinding3 = this.binding;
        Intrinsics.checkNotNull(searchBinding3);
        MaterialButton materialButton3 = searchBinding3.videosButton;
        materialButton3.setBackgroundTintList(ColorStateList.valueOf(colorSurfaceVariant));
        FragmentSearchBinding searchBinding4 = this.binding;
        Intrinsics.checkNotNull(searchBinding4);
        MaterialButton materialButton4 = searchBinding4.videosButton;
        materialButton4.setTextColor(colorOnSurface);
        FragmentSearchBinding searchBinding5 = this.binding;
        Intrinsics.checkNotNull(searchBinding5);
        MaterialButton materialButton5 = searchBinding5.freeSearchButton;
        materialButton5.setBackgroundTintList(ColorStateList.valueOf(colorSurfaceVariant));
        FragmentSearchBinding searchBinding6 = this.binding;
        Intrinsics.checkNotNull(searchBinding6);
        MaterialButton materialButton6 = searchBinding6.freeSearchButton;
        materialButton6.setTextColor(colorOnSurface);
        // 0 selects songs, 1 videos and 2 free search. Any other ordinal throws after the reset,
        // leaving no button marked.
        int ordinal = this.source.ordinal();
        if (ordinal == 0) {
            FragmentSearchBinding searchBinding7 = this.binding;
            Intrinsics.checkNotNull(searchBinding7);
            MaterialButton materialButton7 = searchBinding7.songsButton;
            materialButton7.setBackgroundTintList(ColorStateList.valueOf(colorPrimary));
            FragmentSearchBinding searchBinding8 = this.binding;
            Intrinsics.checkNotNull(searchBinding8);
            MaterialButton materialButton8 = searchBinding8.songsButton;
            materialButton8.setTextColor(colorWhite);
            FragmentSearchBinding searchBinding9 = this.binding;
            Intrinsics.checkNotNull(searchBinding9);
            EditText editText = searchBinding9.queryInput;
            editText.setHint("Buscar canciones o artistas…");
        } else if (ordinal == 1) {
            FragmentSearchBinding searchBinding7 = this.binding;
            Intrinsics.checkNotNull(searchBinding7);
            MaterialButton materialButton9 = searchBinding7.videosButton;
            materialButton9.setBackgroundTintList(ColorStateList.valueOf(colorPrimary));
            FragmentSearchBinding searchBinding8 = this.binding;
            Intrinsics.checkNotNull(searchBinding8);
            MaterialButton materialButton10 = searchBinding8.videosButton;
            materialButton10.setTextColor(colorWhite);
            FragmentSearchBinding searchBinding9 = this.binding;
            Intrinsics.checkNotNull(searchBinding9);
            EditText editText2 = searchBinding9.queryInput;
            editText2.setHint("Buscar videos oficiales…");
        } else {
            if (ordinal != 2) {
                throw new NoWhenBranchMatchedException();
            }
            FragmentSearchBinding searchBinding7 = this.binding;
            Intrinsics.checkNotNull(searchBinding7);
            MaterialButton materialButton11 = searchBinding7.freeSearchButton;
            materialButton11.setBackgroundTintList(ColorStateList.valueOf(colorPrimary));
            FragmentSearchBinding searchBinding8 = this.binding;
            Intrinsics.checkNotNull(searchBinding8);
            MaterialButton materialButton12 = searchBinding8.freeSearchButton;
            materialButton12.setTextColor(colorWhite);
            FragmentSearchBinding searchBinding9 = this.binding;
            Intrinsics.checkNotNull(searchBinding9);
            EditText editText3 = searchBinding9.queryInput;
            editText3.setHint("Búsqueda libre en YouTube…");
        }
        FragmentSearchBinding searchBinding10 = this.binding;
        Intrinsics.checkNotNull(searchBinding10);
        EditText editText4 = searchBinding10.queryInput;
        // The text is trimmed, so input made only of spaces starts no search. Other input is
        // searched again in the new mode; for example, "  abc " becomes "abc".
        String string = StringsKt.trim((CharSequence) editText4.getText().toString()).toString();
        if (string.length() > 0) {
            search(string);
        }
    }

    /**
     * Looks up each of the nine required views in order, keeping the current ID in i so the
     * exception names the first missing one. The binding is stored only when all nine are found.
     * The root, which must be a LinearLayout, is returned.
     */
    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        View viewInflate = layoutInflater.inflate(R.layout.fragment_search, viewGroup, false);
        int i = R.id.btnBuscar;
        MaterialButton materialButton = (MaterialButton) viewInflate.findViewById(R.id.btnBuscar);
        if (materialButton != null) {
            i = R.id.btnLibre;
            MaterialButton materialButton2 = (MaterialButton) viewInflate.findViewById(R.id.btnLibre);
            if (materialButton2 != null) {
                i = R.id.btnSources;
                MaterialButton materialButton3 = (MaterialButton) viewInflate.findViewById(R.id.btnSources);
                if (materialButton3 != null) {
                    i = R.id.btnSearch;
                    ImageButton imageButton = (ImageButton) viewInflate.findViewById(R.id.btnSearch);
                    if (imageButton != null) {
                        i = R.id.searchBar;
                        LinearLayout linearLayout = (LinearLayout) viewInflate.findViewById(R.id.searchBar);
                        if (linearLayout != null) {
                            i = R.id.etQuery;
                            EditText editText = (EditText) viewInflate.findViewById(R.id.etQuery);
                            if (editText != null) {
                                i = R.id.rvResultados;
                                RecyclerView recyclerView = (RecyclerView) viewInflate.findViewById(R.id.rvResultados);
                                if (recyclerView != null) {
                                    i = R.id.swipe;
                                    SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) viewInflate.findViewById(R.id.swipe);
                                    if (swipeRefreshLayout != null) {
                                        i = R.id.tvInfo;
                                        TextView textView = (TextView) viewInflate.findViewById(R.id.tvInfo);
                                        if (textView != null) {
                                            LinearLayout linearLayout2 = (LinearLayout) viewInflate;
                                            this.binding = new FragmentSearchBinding(linearLayout2, materialButton, materialButton2, materialButton3, imageButton, linearLayout, editText, recyclerView, swipeRefreshLayout, textView);
                                            Intrinsics.checkNotNullExpressionValue(linearLayout2, "getRoot(...)");
                                            return linearLayout2;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(viewInflate.getResources().getResourceName(i)));
    }

    /**
     * Dropping the binding makes search return early and keeps views from being touched after the
     * view is gone.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        this.binding = null;
    }

    /**
     * Runs after onCreateView has set the binding, so every checkNotNull here holds. Each control
     * gets its own listener instance, with the kind number choosing its action.
     */
    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        FragmentSearchBinding searchBinding = this.binding;
        Intrinsics.checkNotNull(searchBinding);
        // The header layout uses MainMenuClickListener kind 0.
        MainMenuClickListener mainMenuClickListener = new MainMenuClickListener(this, 0);
        searchBinding.headerLayout.setOnClickListener(mainMenuClickListener);
        PlayResultsCallback playResultsCallback = new PlayResultsCallback(this);
        DownloadResultHandler downloadResultHandler = new DownloadResultHandler(this, 0);
        DownloadResultHandler downloadResultHandler2 = new DownloadResultHandler(this, 1);
        DownloadResultHandler downloadResultHandler3 = new DownloadResultHandler(this, 2);
        // The adapter takes one play callback and three DownloadResultHandler callbacks with kinds
        // 0, 1 and 2.
        this.adapter = new MediaListAdapter(playResultsCallback, downloadResultHandler, downloadResultHandler2, downloadResultHandler3);
        FragmentSearchBinding searchBinding2 = this.binding;
        Intrinsics.checkNotNull(searchBinding2);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext());
        RecyclerView recyclerView = searchBinding2.resultsList;
        recyclerView.setLayoutManager(linearLayoutManager);
        FragmentSearchBinding searchBinding3 = this.binding;
        Intrinsics.checkNotNull(searchBinding3);
        MediaListAdapter mediaListAdapter = this.adapter;
        if (mediaListAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
        RecyclerView recyclerView2 = searchBinding3.resultsList;
        recyclerView2.setAdapter(mediaListAdapter);
        FragmentSearchBinding searchBinding4 = this.binding;
        Intrinsics.checkNotNull(searchBinding4);
        // Kinds 1, 2 and 3 go to the songs, videos and free-search buttons, and kind 4 goes to the
        // search button.
        MainMenuClickListener mainMenuClickListener2 = new MainMenuClickListener(this, 1);
        MaterialButton materialButton = searchBinding4.songsButton;
        materialButton.setOnClickListener(mainMenuClickListener2);
        FragmentSearchBinding searchBinding5 = this.binding;
        Intrinsics.checkNotNull(searchBinding5);
        MainMenuClickListener mainMenuClickListener3 = new MainMenuClickListener(this, 2);
        MaterialButton materialButton2 = searchBinding5.videosButton;
        materialButton2.setOnClickListener(mainMenuClickListener3);
        FragmentSearchBinding searchBinding6 = this.binding;
        Intrinsics.checkNotNull(searchBinding6);
        MainMenuClickListener mainMenuClickListener4 = new MainMenuClickListener(this, 3);
        MaterialButton materialButton3 = searchBinding6.freeSearchButton;
        materialButton3.setOnClickListener(mainMenuClickListener4);
        FragmentSearchBinding searchBinding7 = this.binding;
        Intrinsics.checkNotNull(searchBinding7);
        MainMenuClickListener mainMenuClickListener5 = new MainMenuClickListener(this, 4);
        searchBinding7.searchButton.setOnClickListener(mainMenuClickListener5);
        FragmentSearchBinding searchBinding8 = this.binding;
        Intrinsics.checkNotNull(searchBinding8);
        // Pressing the keyboard's action key in the query field is handled separately from tapping
        // the search button.
        SearchEditorActionListener searchEditorActionListener = new SearchEditorActionListener(this);
        EditText editText = searchBinding8.queryInput;
        editText.setOnEditorActionListener(searchEditorActionListener);
        FragmentSearchBinding searchBinding9 = this.binding;
        Intrinsics.checkNotNull(searchBinding9);
        SwipeRefreshLayout swipeRefreshLayout = searchBinding9.swipeRefresh;
        // The refresh spinner uses the same primary and surface-variant colors that setSource uses
        // for the mode buttons.
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        FragmentSearchBinding searchBinding10 = this.binding;
        Intrinsics.checkNotNull(searchBinding10);
        SwipeRefreshLayout swipeRefreshLayout2 = searchBinding10.swipeRefresh;
        swipeRefreshLayout2.setProgressBackgroundColorSchemeResource(R.color.colorSurfaceVariant);
        FragmentSearchBinding searchBinding11 = this.binding;
        Intrinsics.checkNotNull(searchBinding11);
        // Pull-to-refresh is handled by RefreshListener kind 9.
        RefreshListener refreshListener = new RefreshListener(this, 9);
        SwipeRefreshLayout swipeRefreshLayout3 = searchBinding11.swipeRefresh;
        swipeRefreshLayout3.setOnRefreshListener(refreshListener);
        // Marks the current source's button and sets its hint, so the screen opens with one marked.
        setSource(this.source);
    }
}
