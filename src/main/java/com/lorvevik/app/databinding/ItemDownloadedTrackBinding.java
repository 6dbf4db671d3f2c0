package com.lorvevik.app.databinding;

import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.android.material.button.MaterialButton;

/**
 * Views of item_downloaded_track, looked up once by MediaListAdapter in downloads mode. (The search
 * results row has its own binding, ItemMusicBinding.)
 */
public final class ItemDownloadedTrackBinding {
    public final CardView root;
    /** The root card again, under the name the row's click wiring reads it by. */
    public final CardView secondaryView;
    /** btnActionMain: convert to MP3 */
    public final MaterialButton mainView;
    /** btnDelete */
    public final ImageButton actionView;
    /** btnRetry: play */
    public final ImageButton trailingButton;
    /** ivStatus: download or conversion progress */
    public final ProgressBar mediaView;
    /** tvArtist */
    public final TextView artistText;
    /** tvQualityBadge */
    public final TextView badgeText;
    /** tvStatus */
    public final TextView labelText;
    /** tvTitle */
    public final TextView titleText;

    public ItemDownloadedTrackBinding(CardView root, MaterialButton btnActionMain, ImageButton btnDelete, ImageButton btnRetry, ProgressBar ivStatus, TextView tvArtist, TextView tvQualityBadge, TextView tvStatus, TextView tvTitle) {
        this.root = root;
        this.secondaryView = root;
        this.mainView = btnActionMain;
        this.actionView = btnDelete;
        this.trailingButton = btnRetry;
        this.mediaView = ivStatus;
        this.artistText = tvArtist;
        this.badgeText = tvQualityBadge;
        this.labelText = tvStatus;
        this.titleText = tvTitle;
    }
}
