/*
 * Decides what a tap on a downloaded-track card does, using state captured when the listener is
 * built. A ready item whose file exists is passed to the adapter's mediaItems callback. Otherwise
 * a short toast explains why the item can't be played.
 */
package app.downloads;

import android.view.View;
import android.widget.Toast;

import db.downloads.DownloadEntity;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class DownloadClickListener implements View.OnClickListener {
    public final boolean isReady;
    public final boolean fileExists;
    public final MediaListAdapter callbacks;
    public final DownloadEntity item;
    public final SimpleViewHolder holder;

    public DownloadClickListener(boolean isReady, boolean fileExists, MediaListAdapter mediaListAdapter, DownloadEntity downloadEntity, SimpleViewHolder simpleViewHolder) {
        this.isReady = isReady;
        this.fileExists = fileExists;
        this.callbacks = mediaListAdapter;
        this.item = downloadEntity;
        this.holder = simpleViewHolder;
    }

    @Override
    public final void onClick(View view) {
        DownloadEntity downloadEntity = this.item;
        // Both flags must hold, so a ready entry whose file was removed falls through to the
        // status check and shows a toast.
        if (this.isReady && this.fileExists) {
            ((Function1) this.callbacks.mediaItems).invoke(downloadEntity);
        } else if (Intrinsics.areEqual(downloadEntity.status, "DOWNLOADING")) {
            // Shows the entity's progress value in the message, so a progress of 42 becomes
            // "(42%)".
            Toast.makeText(this.holder.itemView.getContext(), "Descarga en curso (" + downloadEntity.progress + "%)", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this.holder.itemView.getContext(), "El archivo no est\u00e1 disponible. Puedes eliminarlo y descargarlo de nuevo.", Toast.LENGTH_SHORT).show();
        }
    }
}
