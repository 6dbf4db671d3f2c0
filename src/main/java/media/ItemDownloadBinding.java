package media;

import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

/** Views of item_download, looked up once by DownloadItemAdapter.onCreateViewHolder. */
public final class ItemDownloadBinding {
    public final CardView root;
    /** btnExport */
    public final ImageButton exportButton;
    /** tvFileName */
    public final TextView fileNameView;
    /** tvFilePath */
    public final TextView filePathView;

    public ItemDownloadBinding(CardView root, ImageButton btnExport, TextView tvFileName, TextView tvFilePath) {
        this.root = root;
        this.exportButton = btnExport;
        this.fileNameView = tvFileName;
        this.filePathView = tvFilePath;
    }
}
