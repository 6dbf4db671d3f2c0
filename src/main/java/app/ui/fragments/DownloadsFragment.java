/*
 * Fragment that lists downloaded media in an audio and a video RecyclerView, switched by a tab
 * layout, and opens a tapped entry in the player. onCreateView binds the views. onViewCreated
 * wires adapters and listeners, then loads once and starts polling. onResume recovers stuck
 * downloads, loads again and restarts polling. Loads run SplitTracksCoroutine on the lifecycle
 * scope. openDownload reads audioItems and videoItems to build a play queue from the list that
 * matches the entry's type. Every start of polling first cancels the previous job, so at most one
 * poller runs.
 */
package app.ui.fragments;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;
import com.lorvevik.app.databinding.FragmentDownloadsBinding;
import listeners.LogoutHintListener;
import app.account.AccountRepository;
import app.downloads.MediaListAdapter;
import db.downloads.DownloadEntity;
import db.downloads.DownloadsDatabase;
import app.playback.Queue;
import download.DownloadManager;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.tabs.TabLayout;
import com.lorvevik.app.R;
import com.lorvevik.app.ui.activities.MainActivity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Shows downloads in two recycler views. pollingJob holds the polling job started in onViewCreated
 * and onResume and cancelled in onPause and onDestroyView.
 */
public final class DownloadsFragment extends Fragment {
    /**
     * Set in onCreateView and cleared in onDestroyView. Code that may run after the view is gone
     * must check it for null, as TabSelectionListener does.
     */
    public FragmentDownloadsBinding binding;
    /**
     * Built in onViewCreated with four real callbacks. The video adapter below gets only two, plus
     * a no-op and a null.
     */
    public MediaListAdapter audioAdapter;
    public Job pollingJob;
    public MediaListAdapter videoAdapter;
    /**
     * Both fields start as EmptyList and openDownload casts them to List, so any replacement
     * value must also be a List.
     */
    public Object audioItems = CollectionsKt.emptyList();
    public Object videoItems = CollectionsKt.emptyList();
    public int selectedTab;

    public final void loadDownloads(DownloadsDatabase downloadsDatabase) {
        // Each call launches a new coroutine that is not tracked, so repeated calls can overlap.
        // Only the lifecycle scope's end cancels it, unlike pollingJob.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new SplitTracksCoroutine(this, downloadsDatabase).invoke(continuation));
    }

    /**
     * Entries whose type equals "VIDEO" are looked up in videoItems; every other type uses
     * audioItems. A null queue from TabHelpers.queueFor shows a toast and opens nothing. Otherwise
     * the player starts at queue.startIndex within queue.items.
     */
    public final void openDownload(DownloadEntity downloadEntity) {
        Context context = getContext();
        // A detached fragment has no context, so the tap is ignored.
        if (context == null) {
            return;
        }
        Queue queue = TabHelpers.queueFor(Intrinsics.areEqual(downloadEntity.type, "VIDEO") ? (List) this.videoItems : (List) this.audioItems, downloadEntity);
        if (queue == null) {
            Toast.makeText(context, "El archivo descargado no existe o está incompleto", 0).show();
            return;
        }
        android.support.v4.media.session.PlayerLauncher.openPlayer(context, queue.items, queue.startIndex);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        View inflate = layoutInflater.inflate(R.layout.fragment_downloads, viewGroup, false);
        int i = R.id.audioList;
        RecyclerView recyclerView = (RecyclerView) inflate.findViewById(R.id.audioList);
        if (recyclerView != null) {
            i = R.id.videoList;
            RecyclerView recyclerView2 = (RecyclerView) inflate.findViewById(R.id.videoList);
            if (recyclerView2 != null) {
                i = R.id.switchView;
                SwitchMaterial switchMaterial = (SwitchMaterial) inflate.findViewById(R.id.switchView);
                if (switchMaterial != null) {
                    i = R.id.tabLayout;
                    TabLayout tabLayout = (TabLayout) inflate.findViewById(R.id.tabLayout);
                    if (tabLayout != null) {
                        i = R.id.version_info;
                        TextView textView = (TextView) inflate.findViewById(R.id.version_info);
                        if (textView != null) {
                            i = R.id.yt_link;
                            TextView textView2 = (TextView) inflate.findViewById(R.id.yt_link);
                            if (textView2 != null) {
                                // The layout's root must be a LinearLayout, or this cast throws
                                // ClassCastException.
                                LinearLayout linearLayout = (LinearLayout) inflate;
                                this.binding = new FragmentDownloadsBinding(linearLayout, recyclerView, recyclerView2, switchMaterial, tabLayout, textView, textView2);
                                Intrinsics.checkNotNullExpressionValue(linearLayout, "getRoot(...)");
                                return linearLayout;
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; i still holds that view's id, whose resource
        // name goes into the message.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i)));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        Job launchedJob = this.pollingJob;
        if (launchedJob != null) {
            launchedJob.cancel(null);
        }
        // Dropping the binding keeps the fragment from holding on to destroyed views after it
        // outlives its view. Listeners check for this null.
        this.binding = null;
    }

    @Override
    public final void onPause() {
        super.onPause();
        Job launchedJob = this.pollingJob;
        if (launchedJob != null) {
            // Polling stops while the fragment is paused; onResume starts a fresh job.
            launchedJob.cancel(null);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // With no attached context, a resume does nothing: no recovery, load or polling.
        if (getContext() == null) {
            return;
        }
        Context requireContext = requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext(...)");
        DownloadManager.recoverStuck(requireContext);
        DownloadsDatabase database = DownloadsDatabase.cache.getInstance(requireContext);
        loadDownloads(database);
        // On first display onViewCreated has already started a poller and onResume follows it.
        // Without this cancel, two pollers would run.
        Job launchedJob = this.pollingJob;
        if (launchedJob != null) {
            launchedJob.cancel(null);
        }
        this.pollingJob = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new PollingCoroutine(this, database).invoke(continuation));
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        Context requireContext = requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext(...)");
        requireContext.getSharedPreferences("lorvevik_prefs", 0);
        DownloadsDatabase database = DownloadsDatabase.cache.getInstance(requireContext);
        FragmentDownloadsBinding downloadsBinding = this.binding;
        Intrinsics.checkNotNull(downloadsBinding);
        // 8 is View.GONE, so the switch is hidden and takes no space.
        downloadsBinding.switchView.setVisibility(8);
        FragmentDownloadsBinding downloadsBinding2 = this.binding;
        Intrinsics.checkNotNull(downloadsBinding2);
        String user = requireContext.getApplicationContext().getSharedPreferences("acuafy_cuenta", 0).getString("usuario", "");
        // A null name is replaced by an empty one, so the label never shows the word null.
        String str = "@" + (user != null ? user : "") + " · Salir";
        downloadsBinding2.logoutView.setText(str);
        FragmentDownloadsBinding downloadsBinding3 = this.binding;
        Intrinsics.checkNotNull(downloadsBinding3);
        LogoutHintListener logoutHintListener = new LogoutHintListener(requireContext, 6);
        downloadsBinding3.logoutView.setOnClickListener(logoutHintListener);
        FragmentDownloadsBinding downloadsBinding4 = this.binding;
        Intrinsics.checkNotNull(downloadsBinding4);
        downloadsBinding4.logoutView.setOnLongClickListener(new ItemLongClickListener(requireContext, 0, this));
        // The kind numbers passed to ItemMenuHandler and ItemActionHandler choose each slot's
        // callback. The video adapter takes a lambda and null in its last two slots.
        // That lambda is a no-op convert callback: a video has nothing to convert.
        this.audioAdapter = new MediaListAdapter(new ItemMenuHandler(this, 0), new ItemActionHandler(this, database, 0), new ItemActionHandler(this, database, 1), new ItemMenuHandler(this, 1));
        this.videoAdapter = new MediaListAdapter(new ItemMenuHandler(this, 2), new ItemActionHandler(this, database, 2), item -> Unit.INSTANCE, null);
        FragmentDownloadsBinding downloadsBinding5 = this.binding;
        Intrinsics.checkNotNull(downloadsBinding5);
        // Each RecyclerView gets its own LayoutManager, because one LayoutManager cannot be
        // attached to two RecyclerViews.
        downloadsBinding5.audioList.setLayoutManager(new LinearLayoutManager(requireContext));
        FragmentDownloadsBinding downloadsBinding6 = this.binding;
        Intrinsics.checkNotNull(downloadsBinding6);
        downloadsBinding6.videoList.setLayoutManager(new LinearLayoutManager(requireContext));
        FragmentDownloadsBinding downloadsBinding7 = this.binding;
        Intrinsics.checkNotNull(downloadsBinding7);
        downloadsBinding7.audioList.setAdapter(this.audioAdapter);
        FragmentDownloadsBinding downloadsBinding8 = this.binding;
        Intrinsics.checkNotNull(downloadsBinding8);
        downloadsBinding8.videoList.setAdapter(this.videoAdapter);
        FragmentDownloadsBinding downloadsBinding9 = this.binding;
        Intrinsics.checkNotNull(downloadsBinding9);
        TabSelectionListener tabSelectionListener = new TabSelectionListener(this);
        // A new view starts on the audio tab, so the empty text follows it again.
        this.selectedTab = 0;
        downloadsBinding9.tabLayout.addOnTabSelectedListener(tabSelectionListener);
        // The first load and poller start here; onResume, which follows, cancels that poller and
        // starts both again.
        loadDownloads(database);
        Job launchedJob = this.pollingJob;
        if (launchedJob != null) {
            launchedJob.cancel(null);
        }
        this.pollingJob = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new PollingCoroutine(this, database).invoke(continuation));
    }
}
