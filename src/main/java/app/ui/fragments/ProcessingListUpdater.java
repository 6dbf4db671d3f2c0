/*
 * Collects a flow of in-progress items and redraws the fragment's processing area for each list.
 * It clears the container; for a non-empty list it adds a header and one card per item, showing
 * its title, its stage and an indeterminate bar. Each list's size is then compared with
 * processingCount to decide on a library reload, and stored for the next emit. Drawing is skipped
 * when the fragment has no context, but the count check and update still run.
 */
package app.ui.fragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.recording.InProgressItem;
import kotlinx.coroutines.flow.FlowCollector;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;
import com.lorvevik.app.R;

import java.util.List;

/**
 * Rebuilds the in-progress section of LibraryFragment on every emitted list. The fragment's
 * processingCount keeps the size of the previous list.
 */
public final class ProcessingListUpdater implements FlowCollector {
    public final LibraryFragment fragment;

    public ProcessingListUpdater(LibraryFragment libraryFragment) {
        this.fragment = libraryFragment;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        // The emitted value must be a List of InProgressItem, or the cast or loop throws.
        List<InProgressItem> list = (List) obj;
        LibraryFragment libraryFragment = this.fragment;
        Context context = libraryFragment.getContext();
        // Without a context no views can be built. The count logic below still runs, so a finished
        // item still triggers a reload.
        if (context != null) {
            ViewGroup viewGroup = libraryFragment.processingContainer;
            // processingContainer must be set before the first emit, or this throws.
            if (viewGroup == null) {
                Intrinsics.throwUninitializedPropertyAccessException("enProceso");
                throw null;
            }
            // Clearing first makes each emit a full replacement: two emits of the same three items
            // leave one header and three cards, not two and six.
            viewGroup.removeAllViews();
            if (!list.isEmpty()) {
                ViewGroup viewGroup2 = libraryFragment.processingContainer;
                if (viewGroup2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("enProceso");
                    throw null;
                }
                TextView header = libraryFragment.createLabel("Separando ahora (puedes seguir usando la app)", 13.0f, R.color.text_secondary, false);
                header.setPadding(0, 0, 0, libraryFragment.dp(6));
                viewGroup2.addView(header);
                for (InProgressItem inProgressItem : list) {
                    ViewGroup viewGroup3 = libraryFragment.processingContainer;
                    if (viewGroup3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("enProceso");
                        throw null;
                    }
                    LinearLayout card = new LinearLayout(context);
                    // Orientation 1 is vertical, so the title, stage and bar stack top to bottom.
                    card.setOrientation(1);
                    card.setPadding(libraryFragment.dp(12), libraryFragment.dp(10), libraryFragment.dp(12), libraryFragment.dp(10));
                    card.setBackgroundColor(context.getColor(R.color.bg_card));
                    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, and only as tall as
                    // the content.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                    layoutParams.bottomMargin = libraryFragment.dp(8);
                    card.setLayoutParams(layoutParams);
                    TextView titleLabel = libraryFragment.createLabel("⏳ " + inProgressItem.title, 15.0f, R.color.text_primary, true);
                    titleLabel.setMaxLines(2);
                    card.addView(titleLabel);
                    card.addView(libraryFragment.createLabel(inProgressItem.stage, 13.0f, R.color.accent_orange, false));
                    ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
                    // An indeterminate bar only animates and shows no amount of progress.
                    progressBar.setIndeterminate(true);
                    progressBar.setIndeterminateTintList(ColorStateList.valueOf(context.getColor(R.color.accent_orange)));
                    card.addView(progressBar);
                    viewGroup3.addView(card);
                }
            }
        }
        // A shorter list means a separation finished, so the library is reloaded
        if (list.size() < libraryFragment.processingCount) {
            libraryFragment.reloadLibrary();
        }
        // Stored after the check, so the comparison always uses the previous list's size. Sizes 2
        // then 1 reload once; 1 then 1, or 0 then 3, do not.
        libraryFragment.processingCount = list.size();
        return Unit.INSTANCE;
    }
}
