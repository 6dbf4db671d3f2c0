/*
 * Binds a list of DownloadEntity rows to download cards in a RecyclerView, showing each title and
 * original path and wiring an export button. onCreateViewHolder resolves the card's views once per
 * holder, and onBindViewHolder reuses them for whichever item now sits at that position. The list
 * starts empty, so nothing is shown until items is replaced, and no code here notifies the view of
 * that change.
 */
package app.downloads;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.recording.ExportClickListener;

import app.ui.fragments.FileActionHandler;

import com.lorvevik.app.R;

import db.downloads.DownloadEntity;

import java.util.List;

import kotlin.collections.EmptyList;

import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBindings;

import media.ItemDownloadBinding;

public final class DownloadItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final FileActionHandler listener;
    public List items;

    /**
     * Only the second handler is stored as listener, and the first argument is ignored.
     */
    public DownloadItemAdapter(FileActionHandler fileActionHandler, FileActionHandler fileActionHandler2) {
        this.listener = fileActionHandler2;
        this.items = EmptyList.INSTANCE;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CardViewHolder cardViewHolder = (CardViewHolder) holder;
        // The cast assumes every element is a DownloadEntity, and position must be below
        // getItemCount.
        DownloadEntity downloadEntity = (DownloadEntity) this.items.get(position);
        ItemDownloadBinding binding = cardViewHolder.binding;
        TextView textView = (TextView) binding.fileNameView;
        textView.setText(downloadEntity.title);
        ((TextView) binding.filePathView).setText(downloadEntity.originalPath);
        ((ImageButton) binding.exportButton).setOnClickListener(new ExportClickListener(this, downloadEntity, cardViewHolder, 1));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_download, viewGroup, false);
        // viewId follows the ID being looked up, so the error names the first missing view. If
        // tvFileName is absent, the message names tvFileName, not btnExport.
        int viewId = R.id.btnExport;
        ImageButton imageButton = (ImageButton) ViewBindings.findChildViewById(inflate, R.id.btnExport);
        if (imageButton != null) {
            viewId = R.id.tvFileName;
            TextView textView = (TextView) ViewBindings.findChildViewById(inflate, R.id.tvFileName);
            if (textView != null) {
                viewId = R.id.tvFilePath;
                TextView textView2 = (TextView) ViewBindings.findChildViewById(inflate, R.id.tvFilePath);
                if (textView2 != null) {
                    return new CardViewHolder(new ItemDownloadBinding((CardView) inflate, imageButton, textView, textView2));
                }
            }
        }
        String resourceName = inflate.getResources().getResourceName(viewId);
        // Inflating succeeds even when the layout lacks one of these views, so this fails at once
        // with the resource name of the missing ID.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
