/*
 * Feeds a RecyclerView in one of two modes fixed by the constructor: mode 0 lists downloaded
 * DownloadEntity rows from trackItems, and mode 1 lists SearchResult rows from mediaItems. The two
 * Object fields swap roles between modes, one holding the list and the other a click handler, so
 * every callback first switches on mode and casts to match. onCreateViewHolder inflates the
 * matching layout into a binding. onBindViewHolder then fills it and attaches new listeners that
 * capture the row's item and call back through the adapter's handler fields. Both lists start
 * empty, and because the fields are public, callers replace the list in place.
 */
package app.downloads;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.button.MaterialButton;
import com.lorvevik.app.R;

import kotlin.text.StringsKt;

import androidx.viewbinding.ViewBindings;

import app.ui.fragments.DownloadResultHandler;
import app.ui.fragments.PlayResultsCallback;

import db.downloads.DownloadEntity;

import com.lorvevik.app.databinding.ItemDownloadedTrackBinding;
import com.lorvevik.app.databinding.ItemMusicBinding;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

import kotlin.Function;
import kotlin.Pair;

import kotlin.collections.CollectionsKt;

import app.model.ResultType;
import app.model.SearchResult;

import app.playback.ScaleTouchListener;

import app.recording.ViewActionListener;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.functions.Function1;

public final class MediaListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // 0: downloaded items (trackItems), 1: search results (mediaItems)
    public final int mode;
    /**
     * In mode 1 this is the List of SearchResult rows. In mode 0 it holds the first handler passed
     * to the constructor, so it cannot be read as a List there.
     */
    public Object mediaItems;
    /**
     * Typed as Function so it can hold either a Function1 in mode 0 or the PlayResultsCallback in
     * mode 1.
     */
    public final Function onDelete;
    /**
     * MediaActionListener calls this with kind 0 from the search-result action view.
     */
    public final Function1 onConvert;
    /**
     * MediaActionListener calls this with kind 1 from the second row button.
     */
    public final Function1 onOpen;
    /**
     * In mode 0 this is the list of DownloadEntity rows. In mode 1 it holds the third handler
     * instead.
     */
    public Object trackItems;

    /**
     * Search-results mode (1). The list starts as CollectionsKt.emptyList, and the third handler is stored in
     * trackItems, where MediaActionListener reads it for kind 2.
     */
    public MediaListAdapter(PlayResultsCallback playResultsCallback, DownloadResultHandler downloadResultHandler, DownloadResultHandler downloadResultHandler2, DownloadResultHandler downloadResultHandler3) {
        this.mode = 1;
        List emptyItems = CollectionsKt.emptyList();
        this.mediaItems = emptyItems;
        this.onDelete = playResultsCallback;
        this.onConvert = downloadResultHandler;
        this.onOpen = downloadResultHandler2;
        this.trackItems = downloadResultHandler3;
    }

    /**
     * Downloads mode (0). The first listener is stored in mediaItems, and trackItems starts as
     * CollectionsKt.emptyList because it holds the list in this mode.
     */
    public MediaListAdapter(Function1 onPlay, Function1 onDelete, Function1 onConvert, Function1 onOpen) {
        this.mode = 0;
        this.mediaItems = onPlay;
        this.onDelete = onDelete;
        this.onConvert = onConvert;
        this.onOpen = onOpen;
        this.trackItems = CollectionsKt.emptyList();
    }

    /**
     * Counts the list for the current mode, so whichever field holds it must be a List.
     */
    @Override
    public final int getItemCount() {
        switch (this.mode) {
            case 0:
                return ((List) this.trackItems).size();
            default:
                return ((List) this.mediaItems).size();
        }
    }

    /**
     * Inflates against the parent without attaching to it, then looks up each child view the
     * binding needs. viewType is unused because mode is final, so one adapter only ever builds one
     * kind of row.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (this.mode) {
            case 0:
                View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_downloaded_track, viewGroup, false);
                // Each id is stored before its lookup. When a lookup returns null, the variable
                // still names the first missing view, and the exception message below reports it.
                int trackViewId = R.id.btnActionMain;
                MaterialButton materialButton = (MaterialButton) ViewBindings.findChildViewById(inflate, R.id.btnActionMain);
                if (materialButton != null) {
                    trackViewId = R.id.btnDelete;
                    ImageButton imageButton = (ImageButton) ViewBindings.findChildViewById(inflate, R.id.btnDelete);
                    if (imageButton != null) {
                        trackViewId = R.id.btnRetry;
                        ImageButton imageButton2 = (ImageButton) ViewBindings.findChildViewById(inflate, R.id.btnRetry);
                        if (imageButton2 != null) {
                            trackViewId = R.id.ivStatus;
                            ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(inflate, R.id.ivStatus);
                            if (progressBar != null) {
                                trackViewId = R.id.tvArtist;
                                TextView textView = (TextView) ViewBindings.findChildViewById(inflate, R.id.tvArtist);
                                if (textView != null) {
                                    trackViewId = R.id.tvQualityBadge;
                                    TextView textView2 = (TextView) ViewBindings.findChildViewById(inflate, R.id.tvQualityBadge);
                                    if (textView2 != null) {
                                        trackViewId = R.id.tvStatus;
                                        TextView textView3 = (TextView) ViewBindings.findChildViewById(inflate, R.id.tvStatus);
                                        if (textView3 != null) {
                                            trackViewId = R.id.tvTitle;
                                            TextView textView4 = (TextView) ViewBindings.findChildViewById(inflate, R.id.tvTitle);
                                            if (textView4 != null) {
                                                // The layout root must be a CardView for this cast.
                                                // All eight children were found, so the row is
                                                // wrapped in a SimpleViewHolder for mode 0.
                                                return new SimpleViewHolder(new ItemDownloadedTrackBinding((CardView) inflate, materialButton, imageButton, imageButton2, progressBar, textView, textView2, textView3, textView4));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Reached only when a required child is absent, so a half-built row is refused by
                // throwing.
                String resourceName = inflate.getResources().getResourceName(trackViewId);
                throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
            default:
                View inflate2 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_music, viewGroup, false);
                // Follows the same pattern as mode 0, tracking the id of the next view to check so
                // the error message can name it.
                int musicViewId = R.id.btnAction1;
                ImageButton imageButton3 = (ImageButton) ViewBindings.findChildViewById(inflate2, R.id.btnAction1);
                if (imageButton3 != null) {
                    musicViewId = R.id.btnAction2;
                    ImageButton imageButton4 = (ImageButton) ViewBindings.findChildViewById(inflate2, R.id.btnAction2);
                    if (imageButton4 != null) {
                        musicViewId = R.id.btnAction3;
                        ImageButton imageButton5 = (ImageButton) ViewBindings.findChildViewById(inflate2, R.id.btnAction3);
                        if (imageButton5 != null) {
                            musicViewId = R.id.ivThumbnail;
                            ImageView imageView = (ImageView) ViewBindings.findChildViewById(inflate2, R.id.ivThumbnail);
                            if (imageView != null) {
                                musicViewId = R.id.tvArtist;
                                TextView textView5 = (TextView) ViewBindings.findChildViewById(inflate2, R.id.tvArtist);
                                if (textView5 != null) {
                                    musicViewId = R.id.tvDuration;
                                    TextView textView6 = (TextView) ViewBindings.findChildViewById(inflate2, R.id.tvDuration);
                                    if (textView6 != null) {
                                        musicViewId = R.id.tvMediaType;
                                        TextView textView7 = (TextView) ViewBindings.findChildViewById(inflate2, R.id.tvMediaType);
                                        if (textView7 != null) {
                                            musicViewId = R.id.tvTitle;
                                            TextView textView8 = (TextView) ViewBindings.findChildViewById(inflate2, R.id.tvTitle);
                                            if (textView8 != null) {
                                                // All eight children exist, so the row becomes a
                                                // MediaViewHolder for mode 1.
                                                return new MediaViewHolder(new ItemMusicBinding((CardView) inflate2, imageButton3, imageButton4, imageButton5, imageView, textView5, textView6, textView7, textView8));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                String resourceName2 = inflate2.getResources().getResourceName(musicViewId);
                throw new NullPointerException("Missing required view with ID: ".concat(resourceName2));
        }
    }

    /**
     * Runs again each time a recycled row shows a new item. The texts, visibilities and listeners
     * are set for each item so they replace what the previous item left behind.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (this.mode) {
            case 0:
                // The holder came from onCreateViewHolder in the same mode, which makes this cast
                // hold.
                SimpleViewHolder simpleViewHolder = (SimpleViewHolder) holder;
                // position must be below getItemCount(). In this mode the list is read from trackItems.
                DownloadEntity downloadEntity = (DownloadEntity) ((List) this.trackItems).get(position);
                String trimmedArtist = StringsKt.trim((CharSequence) downloadEntity.artist).toString();
                // Drop "- Topic" and "VEVO" from channel names
                Pattern pattern = Pattern.compile("(?i)\\s*-\\s*topic|vevo");
                String replaceAll = pattern.matcher(trimmedArtist).replaceAll("");
                String artist = StringsKt.trim((CharSequence) replaceAll).toString();
                // A name that is empty after cleaning, or that is only one of the two generic
                // labels, falls back to a fixed artist label.
                if (artist.length() <= 0 || artist.equalsIgnoreCase("Oficial") || artist.equalsIgnoreCase("Video Oficial")) {
                    artist = "ACUAFY";
                }
                ItemDownloadedTrackBinding itemBinding = simpleViewHolder.binding;
                ((TextView) itemBinding.titleText).setText(downloadEntity.title);
                itemBinding.artistText.setText(artist);
                String status = downloadEntity.status;
                // This is an exact, case-sensitive match. status must be non-null because equals
                // is called on it.
                boolean isReady = status.equals("READY");
                String path = downloadEntity.mp3Path;
                // Converted audio wins: mp3Path is used when present, otherwise the original
                // filePath.
                if (path == null) {
                    path = downloadEntity.filePath;
                }
                // An empty path counts as missing without touching the disk. The result is read
                // once here and reused below for the button, the status text and the listeners.
                boolean fileExists = path.length() > 0 && new File(path).exists();
                // Calling equals on the literal means a null mediaType is treated as audio.
                boolean isVideo = "VIDEO".equals(downloadEntity.mediaType);
                TextView textView = itemBinding.badgeText;
                MaterialButton materialButton = (MaterialButton) itemBinding.mainView;
                View view = simpleViewHolder.itemView;
                if (isVideo) {
                    String title = downloadEntity.title;
                    String filePath = downloadEntity.filePath;
                    String quality = "1080p";
                    // Markers are checked from 1080p down, in the title and then in the file path,
                    // case-sensitively, and the first marker found wins. A title with 720p and a
                    // path with 1080p shows 1080p, and no marker at all gives MP4.
                    if (StringsKt.contains(title, "1080p", false) || StringsKt.contains(filePath, "1080p", false)) {
                        quality = "1080p";
                    } else {
                        quality = "720p";
                        if (!StringsKt.contains(title, "720p", false) && !StringsKt.contains(filePath, "720p", false)) {
                            quality = "480p";
                            if (!StringsKt.contains(title, "480p", false) && !StringsKt.contains(filePath, "480p", false)) {
                                quality = "360p";
                                if (!StringsKt.contains(title, "360p", false) && !StringsKt.contains(filePath, "360p", false)) {
                                    quality = "MP4";
                                }
                            }
                        }
                    }
                    textView.setText(quality);
                    textView.setTextColor(view.getContext().getColor(R.color.accent_blue));
                    textView.setBackgroundResource(R.drawable.bg_badge_active);
                    // Video rows never show the main button.
                    materialButton.setVisibility(View.GONE);
                } else {
                    // A non-null mp3Path means the file was converted, so the badge reads MP3;
                    // otherwise it reads M4A.
                    boolean isMp3 = downloadEntity.mp3Path != null;
                    textView.setText(isMp3 ? "MP3" : "M4A");
                    textView.setTextColor(view.getContext().getColor(R.color.accent_green));
                    textView.setBackgroundResource(R.drawable.bg_badge_ready);
                    // The main button shows only for finished M4A files still on disk.
                    materialButton.setVisibility((!isMp3 && isReady && fileExists) ? View.VISIBLE : View.GONE);
                }
                // The hash test picks a candidate branch, and an equals check then confirms the
                // exact status. A string that only shares a hash with one of the three names still
                // falls to the error case.
                int hashCode = status.hashCode();
                TextView textView2 = (TextView) itemBinding.labelText;
                ProgressBar progressBar = (ProgressBar) itemBinding.mediaView;
                ImageButton imageButton = (ImageButton) itemBinding.trailingButton;
                // Stays false unless one of the three known statuses matched; while false, the
                // error branch below runs.
                boolean statusShown = false;
                if (hashCode != -1766611633) {
                    if (hashCode != 77848963) {
                        if (hashCode == 941831738 && status.equals("DOWNLOADING")) {
                            // Shown as a determinate bar out of 100. A progress of 42 reads
                            // "Descargando… 42%" and fills the bar to 42.
                            int progress = downloadEntity.progress;
                            textView2.setText("Descargando… " + progress + "%");
                            textView2.setTextColor(view.getContext().getColor(R.color.accent_orange));
                            progressBar.setVisibility(View.VISIBLE);
                            progressBar.setIndeterminate(false);
                            progressBar.setMax(100);
                            progressBar.setProgress(progress);
                            imageButton.setVisibility(View.GONE);
                            statusShown = true;
                        }
                    } else if (status.equals("READY")) {
                        // A READY row whose file is gone shows a red not-found message and hides
                        // the trailing button.
                        if (fileExists) {
                            textView2.setText(downloadEntity.mp3Path != null ? "MP3 Listo ✓" : "Listo ✓");
                            textView2.setTextColor(view.getContext().getColor(R.color.accent_green));
                            imageButton.setVisibility(View.VISIBLE);
                        } else {
                            textView2.setText("Archivo no encontrado");
                            textView2.setTextColor(view.getContext().getColor(R.color.accent_red));
                            imageButton.setVisibility(View.GONE);
                        }
                        // A finished row shows no bar, whether or not its file is found.
                        progressBar.setVisibility(View.GONE);
                        statusShown = true;
                    }
                } else if (status.equals("CONVERTING")) {
                    // Conversion reports no percent, so the bar runs indeterminate.
                    textView2.setText("Convirtiendo a MP3…");
                    textView2.setTextColor(view.getContext().getColor(R.color.accent_blue));
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setIndeterminate(true);
                    imageButton.setVisibility(View.GONE);
                    statusShown = true;
                }
                // Any other status counts as a failed download
                if (!statusShown) {
                    textView2.setText("Error al descargar");
                    textView2.setTextColor(view.getContext().getColor(R.color.accent_red));
                    progressBar.setVisibility(View.GONE);
                    imageButton.setVisibility(View.GONE);
                }
                // The trailing button, the action view and the main button each get a fresh touch
                // listener on every bind.
                imageButton.setOnTouchListener(new ScaleTouchListener(2));
                View view2 = itemBinding.actionView;
                view2.setOnTouchListener(new ScaleTouchListener(2));
                materialButton.setOnTouchListener(new ScaleTouchListener(2));
                // isReady and fileExists are captured now, so the listeners see the file state as
                // of this bind rather than at click time.
                imageButton.setOnClickListener(new ItemPlayClickListener(downloadEntity, this, isReady, fileExists));
                CardView cardView = (CardView) itemBinding.secondaryView;
                // The card's click listener also receives the holder. The long-click listener uses
                // the same captured flags.
                cardView.setOnClickListener(new DownloadClickListener(isReady, fileExists, this, downloadEntity, simpleViewHolder));
                cardView.setOnLongClickListener(new ItemLongClickListener(downloadEntity, this, isReady, fileExists));
                // The last argument picks the action: 0 for the action view and 1 for the main
                // button.
                view2.setOnClickListener(new ItemActionClickListener(this, downloadEntity, 0));
                materialButton.setOnClickListener(new ItemActionClickListener(this, downloadEntity, 1));
                return;
            default:
                MediaViewHolder mediaViewHolder = (MediaViewHolder) holder;
                // In mode 1, rows come from mediaItems.
                SearchResult searchResult = (SearchResult) ((List) this.mediaItems).get(position);
                ItemMusicBinding itemBinding2 = mediaViewHolder.binding;
                ((TextView) itemBinding2.titleText).setText(searchResult.title);
                itemBinding2.artistText.setText(searchResult.artist);
                long duration = searchResult.duration;
                // A duration of 0 or less shows a play symbol. Otherwise the minutes are duration
                // / 60 and the seconds, duration % 60, go through StringsKt.padStart. For example, 185 gives
                // minutes 3 and seconds "5".
                itemBinding2.badgeText.setText(duration <= 0 ? "▶" : (duration / 60) + ":" + StringsKt.padStart(String.valueOf(duration % 60), 2, '0'));
                // Tracks get the song badge. Other results read Video Oficial in green when
                // isOfficial is set, and YouTube in gold otherwise.
                Pair<String, Integer> badgeInfo = searchResult.type == ResultType.TRACK ? new Pair<>("Canción", R.color.song_badge) : searchResult.isOfficial ? new Pair<>("Video Oficial", R.color.accent_green) : new Pair<>("YouTube", R.color.accent_gold);
                String label = badgeInfo.getFirst();
                // getSecond returns an Integer, which is unboxed here into the color resource id.
                int intValue = badgeInfo.getSecond();
                TextView textView3 = (TextView) itemBinding2.labelText;
                textView3.setText(label);
                View view3 = mediaViewHolder.itemView;
                textView3.setTextColor(view3.getContext().getColor(intValue));
                String thumbnailUrl = searchResult.thumbnailUrl;
                // thumbnailUrl must be non-null, because length is read from it directly.
                int length = thumbnailUrl.length();
                ImageView imageView = (ImageView) itemBinding2.mediaView;
                // Glide caches both the source and the transformed image on disk, and shows the
                // note icon while loading and on failure. An empty URL sets the icon directly, so
                // a recycled row does not keep the previous thumbnail.
                if (length > 0) {
                    Glide.with(view3.getContext()).load(thumbnailUrl).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_music_note).error(R.drawable.ic_music_note).into(imageView);
                } else {
                    imageView.setImageResource(R.drawable.ic_music_note);
                }
                // All four touch targets get a new ScaleTouchListener(3) on every bind.
                itemBinding2.actionView.setOnTouchListener(new ScaleTouchListener(3));
                ImageButton imageButton2 = (ImageButton) itemBinding2.secondaryView;
                imageButton2.setOnTouchListener(new ScaleTouchListener(3));
                ImageButton imageButton3 = (ImageButton) itemBinding2.trailingButton;
                imageButton3.setOnTouchListener(new ScaleTouchListener(3));
                CardView cardView2 = (CardView) itemBinding2.mainView;
                cardView2.setOnTouchListener(new ScaleTouchListener(3));
                // The card click receives the adapter position captured at bind time.
                cardView2.setOnClickListener(new ViewActionListener(this, searchResult, position));
                // Made visible on every bind in this mode.
                imageButton2.setVisibility(View.VISIBLE);
                // Kinds 0, 1 and 2 send the result to onConvert, onOpen and the handler held in
                // trackItems.
                itemBinding2.actionView.setOnClickListener(new MediaActionListener(this, searchResult, 0));
                imageButton2.setOnClickListener(new MediaActionListener(this, searchResult, 1));
                imageButton3.setOnClickListener(new MediaActionListener(this, searchResult, 2));
                return;
        }
    }

}
