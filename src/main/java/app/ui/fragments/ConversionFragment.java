/*
 * Shows stored downloads in a list and converts a chosen one to MP3 in the background.
 * onCreateView builds the view binding, and onViewCreated attaches a DownloadItemAdapter whose two
 * row callbacks (FileActionHandler kinds 0 and 1) either play an item or call convertEntity.
 * loadEntities fills the list from DownloadsDatabase, both when the view is created and on every
 * resume. Loading and conversion run in coroutines on the fragment's lifecycleScope. The binding
 * exists only between onCreateView and onDestroyView, and convertEntity returns early when it is
 * null.
 */
package app.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.lorvevik.app.R;

import java.util.List;

import app.clicks.ConvertButtonListener;
import com.lorvevik.app.databinding.FragmentConversionBinding;
import app.downloads.DownloadItemAdapter;
import db.downloads.DownloadEntity;
import db.downloads.DownloadsDatabase;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class ConversionFragment extends Fragment {
    /**
     * Null before onCreateView and after onDestroyView; code that touches views must check it or
     * run only while the view exists.
     */
    public FragmentConversionBinding binding;
    public DownloadItemAdapter adapter;
    /**
     * Starts empty; FileActionHandler reads it through TabHelpers.queueFor when a row is tapped to
     * play.
     */
    public List items = CollectionsKt.emptyList();
    /**
     * The entity most recently passed to convertEntity; null until the first conversion starts.
     */
    public DownloadEntity entity;

    /**
     * Does nothing when the view or the context is gone. Otherwise it records the entity, shows
     * its title in the primary color, disables the convert button, shows the progress bar and
     * status text, and then launches ConvertToMp3Coroutine. The busy state is set before the
     * launch, so it is already showing by the time the coroutine can report back.
     */
    public final void convertEntity(DownloadEntity entity) {
        FragmentConversionBinding conversionBinding = this.binding;
        if (conversionBinding == null) {
            return;
        }
        Context context = getContext();
        if (context == null) {
            return;
        }
        this.entity = entity;
        TextView textView = conversionBinding.fileNameText;
        textView.setText(entity.title);
        textView.setTextColor(context.getColor(R.color.colorPrimary));
        MaterialButton materialButton = conversionBinding.convertButton;
        materialButton.setEnabled(false);
        conversionBinding.progressBar.setVisibility(0);
        TextView textView2 = conversionBinding.statusText;
        textView2.setVisibility(0);
        textView2.setText("Convirtiendo a MP3…");
        // The coroutine gets the application context rather than the fragment's own. Its job still
        // belongs to lifecycleScope, so it is cancelled when the fragment's lifecycle is
        // destroyed.
        Context applicationContext = context.getApplicationContext();
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new ConvertToMp3Coroutine(applicationContext, entity, this).invoke(continuation));
    }

    public final void loadEntities() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        DownloadsDatabase downloadsDatabase = DownloadsDatabase.cache.getInstance(context);
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new LoadDownloadsCoroutine(this, downloadsDatabase).invoke(continuation));
    }

    /**
     * Inflates the layout without attaching it, then looks up each of the five required views in
     * turn. The variable i always holds the ID being looked up, so if R.id.progress is missing,
     * for example, the exception names that resource. The binding is stored only when every view
     * is found, and the root must be a LinearLayout.
     */
    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        View viewInflate = layoutInflater.inflate(R.layout.fragment_conversion, viewGroup, false);
        int i = R.id.btnConvertir;
        MaterialButton materialButton = (MaterialButton) viewInflate.findViewById(R.id.btnConvertir);
        if (materialButton != null) {
            i = R.id.progress;
            ProgressBar progressBar = (ProgressBar) viewInflate.findViewById(R.id.progress);
            if (progressBar != null) {
                i = R.id.rvFiles;
                RecyclerView recyclerView = (RecyclerView) viewInflate.findViewById(R.id.rvFiles);
                if (recyclerView != null) {
                    i = R.id.tvConvFile;
                    TextView textView = (TextView) viewInflate.findViewById(R.id.tvConvFile);
                    if (textView != null) {
                        i = R.id.tvConvStatus;
                        TextView textView2 = (TextView) viewInflate.findViewById(R.id.tvConvStatus);
                        if (textView2 != null) {
                            LinearLayout linearLayout = (LinearLayout) viewInflate;
                            this.binding = new FragmentConversionBinding(linearLayout, materialButton, progressBar, recyclerView, textView, textView2);
                            Intrinsics.checkNotNullExpressionValue(linearLayout, "getRoot(...)");
                            return linearLayout;
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(viewInflate.getResources().getResourceName(i)));
    }

    /**
     * The view can be destroyed while the fragment lives on, so the binding is dropped here. Later
     * calls such as convertEntity then see null and return.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        this.binding = null;
    }

    /**
     * Reloads on each resume so that changes made elsewhere appear. On first display this runs
     * after the loadEntities call in onViewCreated, so loading happens twice.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (getContext() != null) {
            loadEntities();
        }
    }

    /**
     * Builds the adapter with a play callback (kind 0) and a convert callback (kind 1). It
     * attaches the adapter with a LinearLayoutManager, hooks up the convert button and starts the
     * first load. The checkNotNull calls hold because onCreateView has just set the binding.
     */
    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        FileActionHandler fileActionHandler = new FileActionHandler(this, 0);
        FileActionHandler fileActionHandler2 = new FileActionHandler(this, 1);
        this.adapter = new DownloadItemAdapter(fileActionHandler, fileActionHandler2);
        FragmentConversionBinding conversionBinding = this.binding;
        Intrinsics.checkNotNull(conversionBinding);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext());
        RecyclerView recyclerView = conversionBinding.filesList;
        recyclerView.setLayoutManager(linearLayoutManager);
        FragmentConversionBinding conversionBinding2 = this.binding;
        Intrinsics.checkNotNull(conversionBinding2);
        DownloadItemAdapter downloadItemAdapter = this.adapter;
        if (downloadItemAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
        RecyclerView recyclerView2 = conversionBinding2.filesList;
        recyclerView2.setAdapter(downloadItemAdapter);
        FragmentConversionBinding conversionBinding3 = this.binding;
        Intrinsics.checkNotNull(conversionBinding3);
        ConvertButtonListener convertButtonListener = new ConvertButtonListener(this, 5);
        MaterialButton materialButton = conversionBinding3.convertButton;
        materialButton.setOnClickListener(convertButtonListener);
        loadEntities();
    }
}
