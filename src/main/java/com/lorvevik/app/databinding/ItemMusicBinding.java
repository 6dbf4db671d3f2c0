package com.lorvevik.app.databinding;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

/**
 * Views of item_music, looked up once by MediaListAdapter in search-results mode. (The downloads
 * list row has its own binding, ItemDownloadedTrackBinding.)
 */
public final class ItemMusicBinding {
    /** The root card */
    public final CardView mainView;
    /** btnAction1: download as MP3 */
    public final ImageButton actionView;
    /** btnAction2: download a video */
    public final ImageButton secondaryView;
    /** btnAction3: download and separate */
    public final ImageButton trailingButton;
    /** ivThumbnail */
    public final ImageView mediaView;
    /** tvArtist */
    public final TextView artistText;
    /** tvDuration */
    public final TextView badgeText;
    /** tvMediaType */
    public final TextView labelText;
    /** tvTitle */
    public final TextView titleText;

    public ItemMusicBinding(CardView root, ImageButton btnAction1, ImageButton btnAction2, ImageButton btnAction3, ImageView ivThumbnail, TextView tvArtist, TextView tvDuration, TextView tvMediaType, TextView tvTitle) {
        this.mainView = root;
        this.actionView = btnAction1;
        this.secondaryView = btnAction2;
        this.trailingButton = btnAction3;
        this.mediaView = ivThumbnail;
        this.artistText = tvArtist;
        this.badgeText = tvDuration;
        this.labelText = tvMediaType;
        this.titleText = tvTitle;
    }
}
