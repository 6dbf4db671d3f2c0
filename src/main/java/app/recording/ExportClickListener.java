/*
 * Handles two kinds of button taps chosen by mode. Mode 0 opens the export dialog for the
 * separated tracks, and any other mode forwards a download entry to its adapter's listener and
 * shows a converting toast. The Object fields are cast per mode, so the constructor arguments must
 * match the mode used.
 */
package app.recording;

import android.view.View;
import android.widget.Toast;

import com.lorvevik.app.separar.SeparadorActivity;

import app.downloads.DownloadItemAdapter;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.fragments.FileActionHandler;
import db.downloads.DownloadEntity;

import java.util.List;

public final class ExportClickListener implements View.OnClickListener {
    /**
     * Holds the MultiTrackPlayer for mode 0 and the row's ViewHolder otherwise, while source holds
     * the track list or the DownloadEntity.
     */
    public final java.lang.Object items;
    public final int mode;
    public final java.lang.Object owner;
    public final java.lang.Object source;

    public ExportClickListener(java.lang.Object owner, java.lang.Object source, java.lang.Object items, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.source = source;
        this.items = items;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                SeparadorActivity separadorActivity = (SeparadorActivity) this.owner;
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(separadorActivity).setTitle("Exportar a Música/ACUAFY");
                List list = (List) this.source;
                // Item 0 exports the mix and item 1 exports the separate tracks, and the kind 1
                // DialogClickHandler reads which to tell them apart. The second label counts the
                // tracks, so four tracks give "Las 4 pistas por separado".
                dialogBuilder.setItems((CharSequence[]) new java.lang.String[]{"La mezcla como suena ahora (MP3)", "Las " + list.size() + " pistas por separado"}, new DialogClickHandler(separadorActivity, (MultiTrackPlayer) this.items, list)).show();
                break;
            default:
                FileActionHandler clickListener = ((DownloadItemAdapter) this.owner).listener;
                DownloadEntity downloadEntity = (DownloadEntity) this.source;
                clickListener.invoke(downloadEntity);
                Toast.makeText(((RecyclerView.ViewHolder) this.items).itemView.getContext(), "Convirtiendo " + downloadEntity.title + "…", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
