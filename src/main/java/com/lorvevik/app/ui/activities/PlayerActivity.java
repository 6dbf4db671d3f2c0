/*
 * Drives the full-screen player screen: it binds the layout's views, wires their listeners to
 * playback, equalizer and playback-rate state held in static fields of PlaybackManager,
 * AudioEqualizerManager and PlaybackRate, and redraws itself when those report changes.
 * updateLayoutForState is the central redraw; it reads video mode, playing state and the
 * activity's landscape, playlistVisible and visualizerEnabled flags to pick which of cover, player
 * view, playlist scroll and visualizer panel are shown and how they share width. A main-looper
 * Handler runs a delayed task that scheduleHideControls re-arms while video plays, and
 * toggleControls, the audio branch of the layout and onDestroy cancel it. Static listener slots
 * and the player view are attached in onCreate and onResume and cleared in onDestroy, and
 * picture-in-picture is entered when the user leaves during video playback.
 */
package com.lorvevik.app.ui.activities;

import tasks.PlayerProgressTicker;

import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

import kotlinx.coroutines.Dispatchers;

import com.lorvevik.app.databinding.PlayerBinding;

import audio.AudioEqualizerManager;

import app.model.ResultType;
import app.model.SearchResult;

import app.playback.BandInfo;
import app.playback.PlaybackManager;
import app.playback.PlaybackRate;

import app.recording.ViewActionListener;

import app.playback.AudioEqualizerListener;
import app.playback.EqualizerBandSeekListener;
import app.playback.AutoNextSwitchListener;
import app.playback.EqualizerToggleListener;
import app.playback.FavoriteIconUpdater;
import app.playback.OfficialClipLoader;
import app.playback.PlayerCallback;
import app.playback.PlayerClickListener;
import app.playback.PlayerUpdateTask;
import app.playback.ScaleTouchListener;
import app.playback.SeekListener;

import db.downloads.DownloadsDatabase;

import androidx.media3.exoplayer.ExoPlayer;

import android.app.PictureInPictureParams;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Rational;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBindings;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.lorvevik.app.R;
import com.lorvevik.app.ui.views.AudioVisualizerView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;

/**
 * Per-screen UI state lives in this activity's own public fields, while playback, equalizer and
 * rate state live in static fields of other classes; the listener and callback objects built in
 * onCreate each receive this activity, and several are stored in those static fields until
 * onDestroy clears them.
 */
public final class PlayerActivity extends AppCompatActivity {
    /** A static nothing sets: the quality dialog reads it once and ignores it. */
    public static int DEFAULT_VALUE;

    /**
     * Set once in onCreate after every required view is found; every other method dereferences it
     * without a null check, so none of them may run before onCreate has built it.
     */
    public PlayerBinding binding;
    /**
     * Runnable posted once to the main handler at the end of onCreate; the reference is kept only
     * so onDestroy can remove it from the handler's queue.
     */
    public PlayerProgressTicker startupTask;
    /**
     * The most recently posted delayed task from scheduleHideControls, or null before the first
     * one. Keeping it lets scheduleHideControls, toggleControls, the audio branch of
     * updateLayoutForState and onDestroy remove the pending instance; the field is not cleared
     * after the task runs, and removing a runnable that is no longer queued is a no-op.
     */
    public PlayerUpdateTask hideControlsTask;
    /**
     * Read by updateLayoutForState: when true the playlist scroll view is shown, and in audio mode
     * it outranks both the visualizer and the cover image.
     */
    public boolean playlistVisible;
    /**
     * Written only by applyOrientation, true for Configuration.ORIENTATION_LANDSCAPE, and false
     * until applyOrientation first runs at the end of onCreate. toggleControls and
     * updateLayoutForState read it so the info and top sections stay hidden in landscape.
     */
    public boolean landscape;
    /**
     * Id of the last TRACK for which onPlayingChanged launched the clip loader; comparing against
     * it stops repeated playing=true callbacks for the same track from launching the loader again.
     * Null until the first launch.
     */
    public String currentTrackId;
    /**
     * Bound to the main looper, so every task posted through it runs on the UI thread and may
     * touch views directly.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starts true because the layout inflates with the bars visible; toggleControls flips it and
     * the audio branch of updateLayoutForState forces it back to true.
     */
    public boolean controlsVisible = true;
    /**
     * Defaults to true and is overwritten in onCreate from the private "lorvevik_prefs" file, key
     * "visualizer_active", whose default is also true. updateLayoutForState uses it for the
     * visualizer button tint and to decide whether the visualizer panel is shown.
     */
    public boolean visualizerEnabled = true;
    /**
     * Built on the main dispatcher, so the clip loader launched in onPlayingChanged and the
     * updater launched in loadTrackDetails both start on the UI thread and may update views.
     */
    public final CoroutineScope activityScope;

    public PlayerActivity() {
        activityScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getMain());
    }

    /**
     * Input is milliseconds. For example, 125000 ms gives 125 s, so the text is "2:" followed by
     * the seconds padded to two digits, "05". Minutes are not wrapped into hours.
     */
    public static final String formatTime(PlayerActivity activity, int millis) {
        // Integer division truncates at both steps: 59999 ms becomes 59 s and the text "0:59",
        // never rounded up to "1:00"; 3725000 ms gives 3725 s, shown as "62:05".
        int seconds = millis / 1000;
        return ((seconds / 60) + ":") + StringsKt.padStart(String.valueOf(seconds % 60), 2, '0');
    }

    /**
     * Restarts the delay instead of adding a second timer: any pending task is removed before a
     * fresh PlayerUpdateTask is posted 3500 ms later. Called at t=0 and again at t=2000 ms, only
     * the second posting remains and it runs at 5500 ms. Every caller in this class invokes it
     * only while video mode is active and playing.
     */
    public final void scheduleHideControls() {
        PlayerUpdateTask runnable = hideControlsTask;
        Handler handler = this.handler;
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
        // A new instance is created on each call rather than reposting the old one, and the field
        // is updated before posting so later removals target the instance that is actually queued.
        PlayerUpdateTask hideTask = new PlayerUpdateTask(this, 0);
        this.hideControlsTask = hideTask;
        handler.postDelayed(hideTask, 3500L);
    }

    /**
     * Mirrors the playing flag into the static PlaybackManager.preferVideo first, so code reading
     * that flag sees the new value even when no clip load starts. The layout is redrawn on every
     * call, playing or paused, because updateLayoutForState reads isPlaying to decide whether to
     * arm the auto-hide.
     */
    public final void onPlayingChanged(boolean playing) {
        PlaybackManager.preferVideo = playing;
        if (playing) {
            SearchResult currentTrack = PlaybackManager.getCurrentTrack();
            // Only results typed TRACK get a clip lookup, and only once per id: the id is stored
            // before launching, so a second playing=true for the same id skips this block. A null
            // current track skips it too.
            if (currentTrack != null && currentTrack.type == ResultType.TRACK && !Intrinsics.areEqual(this.currentTrackId, currentTrack.id)) {
                this.currentTrackId = currentTrack.id;
                OfficialClipLoader clipLoader = new OfficialClipLoader(this, currentTrack, null);
                // With CoroutineStart.DEFAULT on the main dispatcher the loader is dispatched, not
                // run inline, so this method continues to the layout redraw before the loader has
                // done any work.
                BuildersKt.launch(this.activityScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, clipLoader);
            }
        }
        updateLayoutForState();
    }

    /**
     * Flips the shown or hidden state of the top bar and controls panel, and in portrait also of
     * the info and top sections; in landscape those two are left as applyOrientation set them,
     * hidden.
     */
    public final void toggleControls() {
        boolean visible = !this.controlsVisible;
        this.controlsVisible = visible;
        // 0 is View.VISIBLE and 8 is View.GONE, so hidden bars also give up their space in the
        // layout instead of leaving a blank area.
        int visibility = visible ? 0 : 8;
        binding.topBar.setVisibility(visibility);
        if (!this.landscape) {
            binding.infoSection.setVisibility(visibility);
            binding.topSection.setVisibility(visibility);
        }
        binding.controlsPanel.setVisibility(visibility);
        // Any pending hide is cancelled in both directions; it is re-armed only when the controls
        // just became visible during video playback, so hiding by hand, or toggling in audio mode,
        // leaves no timer running.
        PlayerUpdateTask runnable = this.hideControlsTask;
        if (runnable != null) {
            this.handler.removeCallbacks(runnable);
        }
        if (this.controlsVisible && PlaybackManager.isVideoMode() && PlaybackManager.isPlaying()) {
            scheduleHideControls();
        }
    }

    /**
     * Value 1 gives the repeat-one icon in the accent color, 2 gives the plain repeat icon in the
     * accent color, and any other value, including 0, gives the plain repeat icon in the secondary
     * text color. onCreate passes 0 whenever no player exists yet.
     */
    public final void updateRepeatButton(int repeatMode) {
        if (repeatMode != 1) {
            if (repeatMode != 2) {
                binding.repeatButton.setImageResource(R.drawable.player_repeat);
                binding.repeatButton.setColorFilter(getColor(R.color.text_secondary));
                return;
            }
            binding.repeatButton.setImageResource(R.drawable.player_repeat);
            binding.repeatButton.setColorFilter(getColor(R.color.accent));
            return;
        }
        binding.repeatButton.setImageResource(R.drawable.player_repeat_one);
        binding.repeatButton.setColorFilter(getColor(R.color.accent));
    }

    /**
     * Does nothing when there is no current track, leaving whatever texts, cover and icons the
     * views already show; the layout redraw and play/pause icon update are also skipped in that
     * case.
     */
    public final void updateTrackInfo() {
        String headerText;
        SearchResult currentTrack = PlaybackManager.getCurrentTrack();
        if (currentTrack != null) {
            // Strip "- Topic" and "VEVO" from channel names
            String cleanedArtist = Pattern.compile("(?i)\\s*-\\s*topic|vevo").matcher(StringsKt.trim((CharSequence) currentTrack.artist).toString()).replaceAll("");
            // The regex's two alternatives match independently and case-insensitively: "Artist -
            // Topic" becomes "Artist", "ArtistVEVO" becomes "Artist", and "vevo" inside a longer
            // word is removed as well. This second trim drops spaces left behind, as in "Artist
            // VEVO".
            String artist = StringsKt.trim((CharSequence) cleanedArtist).toString();
            String title = currentTrack.title;
            // The header shows the title alone when the cleaned artist is empty, equals "Oficial"
            // or "Video Oficial" (case-insensitive), or when the title contains the artist in any case.
            // Otherwise the artist is appended after a bullet separator.
            if (artist.length() <= 0 || artist.equalsIgnoreCase("Oficial") || artist.equalsIgnoreCase("Video Oficial") || StringsKt.contains(title, artist, true)) {
                headerText = title;
            } else {
                // With title "Song" and artist "Band" the header reads "Song   •   Band"; with
                // title "Band - Song" the case-insensitive contains check matches and the header
                // is the title alone.
                headerText = title + "   \u2022   " + artist;
            }
            binding.headerTitleText.setText(headerText);
            // TextView marquee scrolling runs only while the view is selected, so each text view
            // is selected right after its text is set.
            binding.headerTitleText.setSelected(true);
            binding.titleText.setText(title);
            binding.titleText.setSelected(true);
            // The artist line uses a narrower fallback than the header: only an empty artist or
            // "Oficial" is replaced by "ACUAFY", so "Video Oficial" is still shown here even
            // though the header left it out.
            if (artist.length() <= 0 || artist.equalsIgnoreCase("Oficial")) {
                artist = "ACUAFY";
            }
            binding.artistText.setText(artist);
            binding.artistText.setSelected(true);
            String thumbUrl = currentTrack.thumbUrl;
            // thumbUrl is dereferenced directly, so it must be non-null; an empty string selects
            // the bundled cover without any request. Glide shows that same cover as placeholder
            // while loading and on error, and DiskCacheStrategy.ALL caches both the source data
            // and the decoded image.
            if (thumbUrl.length() > 0) {
                RequestBuilder requestBuilder = Glide.with(this).load(thumbUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.img_cover).error(R.drawable.img_cover);
                requestBuilder.into(binding.coverImage);
            } else {
                binding.coverImage.setImageResource(R.drawable.img_cover);
            }
            // The redraw and the play/pause icon run only on this non-null path; the icon reflects
            // isPlaying at this moment, pause icon while playing and play icon otherwise.
            updateLayoutForState();
            boolean playing = PlaybackManager.isPlaying();
            binding.playPauseButton.setImageResource(playing ? R.drawable.player_pause : R.drawable.player_play);
        }
    }

    /**
     * Central redraw, reached from playing changes, track info updates and orientation changes.
     * Video mode shows the player view and quality button; audio mode picks one main panel by
     * priority, playlist first, then visualizer, then cover image. Layout params are rebuilt each
     * time as zero width, MATCH_PARENT height and weight 1, so visible weighted panels in the row
     * split its width equally.
     */
    public final void updateLayoutForState() {
        boolean videoMode = PlaybackManager.isVideoMode();
        // `accentColor` is the highlight for the active mode button and the visualizer toggle. `mutedColor`
        // marks inactive elements, `onAccentColor` is text on the highlighted button, and `clearColor` clears
        // the inactive button's tint.
        int accentColor = getColor(R.color.accent);
        int mutedColor = getColor(R.color.text_secondary);
        int onAccentColor = getColor(R.color.bg_dark);
        int clearColor = getColor(android.R.color.transparent);
        // The visualizer button tint is set before the mode branch, so it is correct in both video
        // and audio mode.
        binding.visualizerButton.setColorFilter(this.visualizerEnabled ? accentColor : mutedColor);
        ExoPlayer player = PlaybackManager.player;
        int audioSessionId;
        // A missing player counts as audio session 0, the same value the check below skips, so the
        // log line appears only once a player with a nonzero audio session exists.
        if (player != null) {
            audioSessionId = player.getAudioSessionId();
        } else {
            audioSessionId = 0;
        }
        if (audioSessionId != 0) {
            int linkState = AudioVisualizerView.linkState;
            Log.i("AudioVisualizerView", "AudioVisualizerView enlazado al procesador PCM de ExoPlayer");
        }
        // Video mode: the quality button shows PlaybackManager.quality, the video mode button is
        // filled with the accent while the audio one is cleared, and the cover image is hidden
        // behind the visible player view.
        if (videoMode) {
            binding.qualityButton.setVisibility(0);
            binding.qualityButton.setText(PlaybackManager.quality);
            binding.videoModeButton.setBackgroundTintList(ColorStateList.valueOf(accentColor));
            binding.videoModeButton.setTextColor(onAccentColor);
            binding.audioModeButton.setBackgroundTintList(ColorStateList.valueOf(clearColor));
            binding.audioModeButton.setTextColor(mutedColor);
            binding.playerView.setVisibility(0);
            binding.coverImage.setVisibility(8);
            binding.playlistScroll.setVisibility(this.playlistVisible ? 0 : 8);
            // The split with the visualizer appears only when all three hold: landscape,
            // visualizer enabled and playlist hidden. Then the left panel and visualizer panel
            // each get weight 1 and share the row half and half; in every other case the
            // visualizer panel is gone and the left panel alone takes the weighted space.
            if (!this.landscape || !this.visualizerEnabled || this.playlistVisible) {
                binding.leftPanel.setVisibility(0);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -1, 1.0f);
                binding.leftPanel.setLayoutParams(layoutParams);
                binding.visualizerPanel.setVisibility(8);
            } else {
                binding.leftPanel.setVisibility(0);
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, -1, 1.0f);
                binding.leftPanel.setLayoutParams(layoutParams2);
                binding.visualizerPanel.setVisibility(0);
                LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(0, -1, 1.0f);
                binding.visualizerPanel.setLayoutParams(layoutParams3);
                // setPadding takes raw pixels, so these paddings do not scale with screen density.
                binding.visualizerPanel.setPadding(16, 56, 16, 28);
            }
            // Auto-hide is armed only while playing; a paused video keeps its controls on screen
            // until the user toggles them or the state changes.
            if (PlaybackManager.isPlaying()) {
                scheduleHideControls();
            }
        } else {
            // Audio mode: the quality button is removed from the layout and the player view is
            // GONE, so no video frame is shown in this mode.
            binding.qualityButton.setVisibility(8);
            binding.audioModeButton.setBackgroundTintList(ColorStateList.valueOf(accentColor));
            binding.audioModeButton.setTextColor(onAccentColor);
            binding.videoModeButton.setBackgroundTintList(ColorStateList.valueOf(clearColor));
            binding.videoModeButton.setTextColor(mutedColor);
            binding.playerView.setVisibility(8);
            // playlistVisible outranks visualizerEnabled here: with both true, only the playlist
            // scroll view is shown and the visualizer panel stays gone.
            if (this.playlistVisible) {
                binding.playlistScroll.setVisibility(0);
                binding.coverImage.setVisibility(8);
                binding.visualizerPanel.setVisibility(8);
                binding.leftPanel.setVisibility(0);
                LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(0, -1, 1.0f);
                binding.leftPanel.setLayoutParams(layoutParams4);
            } else if (this.visualizerEnabled) {
                binding.playlistScroll.setVisibility(8);
                binding.coverImage.setVisibility(8);
                binding.leftPanel.setVisibility(8);
                binding.visualizerPanel.setVisibility(0);
                LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(0, -1, 1.0f);
                binding.visualizerPanel.setLayoutParams(layoutParams5);
                if (this.landscape) {
                    binding.visualizerPanel.setPadding(32, 64, 32, 36);
                } else {
                    binding.visualizerPanel.setPadding(24, 70, 24, 160);
                }
            } else {
                // Neither playlist nor visualizer: the cover image inside the left panel is the
                // only main content.
                binding.playlistScroll.setVisibility(8);
                binding.coverImage.setVisibility(0);
                binding.visualizerPanel.setVisibility(8);
                binding.leftPanel.setVisibility(0);
                LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(0, -1, 1.0f);
                binding.leftPanel.setLayoutParams(layoutParams6);
            }
            // Audio mode never auto-hides: controls are forced visible, any pending hide task is
            // cancelled, and the top bar and controls panel are shown again, undoing an earlier
            // toggle or timed hide from video mode.
            this.controlsVisible = true;
            PlayerUpdateTask runnable = this.hideControlsTask;
            if (runnable != null) {
                this.handler.removeCallbacks(runnable);
            }
            binding.topBar.setVisibility(0);
            // Info and top sections follow orientation the same way applyOrientation sets them:
            // gone in landscape, visible in portrait.
            binding.infoSection.setVisibility(this.landscape ? 8 : 0);
            binding.topSection.setVisibility(this.landscape ? 8 : 0);
            binding.controlsPanel.setVisibility(0);
        }
    }

    /**
     * Re-runs the orientation layout on the existing views; applyOrientation turns
     * Configuration.orientation into the landscape flag and then redraws.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientation(newConfig.orientation);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Inflated with a null parent and attachToRoot false; the root is later cast to
        // RelativeLayout, so the layout's root element must be that type or the cast throws
        // ClassCastException.
        View viewInflate = getLayoutInflater().inflate(R.layout.activity_player, null, false);
        int id = R.id.topSection;
        // Each view is found as a descendant of the inflated root; findChildViewById returns null
        // when the id is absent, and a null drops control through the closing braces to the
        // exception at the end of the method.
        LinearLayout topSection = ViewBindings.findChildViewById(viewInflate, R.id.topSection);
        if (topSection != null) {
            id = R.id.equalizerBands;
            LinearLayout equalizerBands = ViewBindings.findChildViewById(viewInflate, R.id.equalizerBands);
            if (equalizerBands != null) {
                id = R.id.controlsPanel;
                LinearLayout controlsPanel = ViewBindings.findChildViewById(viewInflate, R.id.controlsPanel);
                if (controlsPanel != null) {
                    id = R.id.backButton;
                    ImageButton backButton = ViewBindings.findChildViewById(viewInflate, R.id.backButton);
                    if (backButton != null) {
                        id = R.id.favoriteButton;
                        ImageButton favoriteButton = ViewBindings.findChildViewById(viewInflate, R.id.favoriteButton);
                        if (favoriteButton != null) {
                            id = R.id.queueButton;
                            ImageButton queueButton = ViewBindings.findChildViewById(viewInflate, R.id.queueButton);
                            if (queueButton != null) {
                                id = R.id.downloadButton;
                                ImageButton downloadButton = ViewBindings.findChildViewById(viewInflate, R.id.downloadButton);
                                if (downloadButton != null) {
                                    id = R.id.closeButton;
                                    ImageButton closeButton = ViewBindings.findChildViewById(viewInflate, R.id.closeButton);
                                    if (closeButton != null) {
                                        id = R.id.audioModeButton;
                                        MaterialButton audioModeButton = ViewBindings.findChildViewById(viewInflate, R.id.audioModeButton);
                                        if (audioModeButton != null) {
                                            id = R.id.videoModeButton;
                                            MaterialButton videoModeButton = ViewBindings.findChildViewById(viewInflate, R.id.videoModeButton);
                                            if (videoModeButton != null) {
                                                id = R.id.nextButton;
                                                ImageButton nextButton = ViewBindings.findChildViewById(viewInflate, R.id.nextButton);
                                                if (nextButton != null) {
                                                    id = R.id.moreButton;
                                                    ImageButton moreButton = ViewBindings.findChildViewById(viewInflate, R.id.moreButton);
                                                    if (moreButton != null) {
                                                        id = R.id.playPauseButton;
                                                        ImageButton playPauseButton = ViewBindings.findChildViewById(viewInflate, R.id.playPauseButton);
                                                        if (playPauseButton != null) {
                                                            id = R.id.equalizerButton;
                                                            ImageButton equalizerButton = ViewBindings.findChildViewById(viewInflate, R.id.equalizerButton);
                                                            if (equalizerButton != null) {
                                                                id = R.id.previousButton;
                                                                ImageButton previousButton = ViewBindings.findChildViewById(viewInflate, R.id.previousButton);
                                                                if (previousButton != null) {
                                                                    id = R.id.qualityButton;
                                                                    MaterialButton qualityButton = ViewBindings.findChildViewById(viewInflate, R.id.qualityButton);
                                                                    if (qualityButton != null) {
                                                                        id = R.id.repeatButton;
                                                                        ImageButton repeatButton = ViewBindings.findChildViewById(viewInflate, R.id.repeatButton);
                                                                        if (repeatButton != null) {
                                                                            id = R.id.shuffleButton;
                                                                            ImageButton shuffleButton = ViewBindings.findChildViewById(viewInflate, R.id.shuffleButton);
                                                                            if (shuffleButton != null) {
                                                                                id = R.id.visualizerButton;
                                                                                ImageButton visualizerButton = ViewBindings.findChildViewById(viewInflate, R.id.visualizerButton);
                                                                                if (visualizerButton != null) {
                                                                                    id = R.id.effectsPanel;
                                                                                    // The ScrollView looked up under R.id.effectsPanel
                                                                                    // is the one stored in the binding's playlistScroll
                                                                                    // slot, so every playlistScroll visibility change in
                                                                                    // this class acts on that view.
                                                                                    ScrollView playlistScroll = ViewBindings.findChildViewById(viewInflate, R.id.effectsPanel);
                                                                                    if (playlistScroll != null) {
                                                                                        id = R.id.coverImage;
                                                                                        ImageView coverImage = ViewBindings.findChildViewById(viewInflate, R.id.coverImage);
                                                                                        if (coverImage != null) {
                                                                                            id = R.id.contentContainer;
                                                                                            FrameLayout contentContainer = ViewBindings.findChildViewById(viewInflate, R.id.contentContainer);
                                                                                            if (contentContainer != null) {
                                                                                                id = R.id.panelsRow;
                                                                                                if (((LinearLayout) ViewBindings.findChildViewById(viewInflate, R.id.panelsRow)) != null) {
                                                                                                    id = R.id.infoSection;
                                                                                                    LinearLayout infoSection = ViewBindings.findChildViewById(viewInflate, R.id.infoSection);
                                                                                                    if (infoSection != null) {
                                                                                                        id = R.id.loadingBar;
                                                                                                        ProgressBar loadingBar = ViewBindings.findChildViewById(viewInflate, R.id.loadingBar);
                                                                                                        if (loadingBar != null) {
                                                                                                            // The root is not looked up by id; it is the
                                                                                                            // inflated view itself, cast, and it becomes both
                                                                                                            // the binding's root and the content view.
                                                                                                            RelativeLayout root = (RelativeLayout) viewInflate;
                                                                                                            id = R.id.playerView;
                                                                                                            PlayerView playerView = ViewBindings.findChildViewById(viewInflate, R.id.playerView);
                                                                                                            if (playerView != null) {
                                                                                                                id = R.id.presetsContainer;
                                                                                                                LinearLayout presetsContainer = ViewBindings.findChildViewById(viewInflate, R.id.presetsContainer);
                                                                                                                if (presetsContainer != null) {
                                                                                                                    id = R.id.progressBar;
                                                                                                                    SeekBar progressBar = ViewBindings.findChildViewById(viewInflate, R.id.progressBar);
                                                                                                                    if (progressBar != null) {
                                                                                                                        id = R.id.bassBoostBar;
                                                                                                                        SeekBar bassBoostBar = ViewBindings.findChildViewById(viewInflate, R.id.bassBoostBar);
                                                                                                                        if (bassBoostBar != null) {
                                                                                                                            id = R.id.virtualizerBar;
                                                                                                                            SeekBar virtualizerBar = ViewBindings.findChildViewById(viewInflate, R.id.virtualizerBar);
                                                                                                                            if (virtualizerBar != null) {
                                                                                                                                id = R.id.autoNextSwitch;
                                                                                                                                SwitchMaterial autoNextSwitch = ViewBindings.findChildViewById(viewInflate, R.id.autoNextSwitch);
                                                                                                                                if (autoNextSwitch != null) {
                                                                                                                                    id = R.id.equalizerSwitch;
                                                                                                                                    SwitchMaterial equalizerSwitch = ViewBindings.findChildViewById(viewInflate, R.id.equalizerSwitch);
                                                                                                                                    if (equalizerSwitch != null) {
                                                                                                                                        id = R.id.topBar;
                                                                                                                                        LinearLayout topBar = ViewBindings.findChildViewById(viewInflate, R.id.topBar);
                                                                                                                                        if (topBar != null) {
                                                                                                                                            id = R.id.artistText;
                                                                                                                                            TextView artistText = ViewBindings.findChildViewById(viewInflate, R.id.artistText);
                                                                                                                                            if (artistText != null) {
                                                                                                                                                id = R.id.currentTimeText;
                                                                                                                                                TextView currentTimeText = ViewBindings.findChildViewById(viewInflate, R.id.currentTimeText);
                                                                                                                                                if (currentTimeText != null) {
                                                                                                                                                    id = R.id.durationText;
                                                                                                                                                    TextView durationText = ViewBindings.findChildViewById(viewInflate, R.id.durationText);
                                                                                                                                                    if (durationText != null) {
                                                                                                                                                        id = R.id.headerTitleText;
                                                                                                                                                        TextView headerTitleText = ViewBindings.findChildViewById(viewInflate, R.id.headerTitleText);
                                                                                                                                                        if (headerTitleText != null) {
                                                                                                                                                            id = R.id.titleText;
                                                                                                                                                            TextView titleText = ViewBindings.findChildViewById(viewInflate, R.id.titleText);
                                                                                                                                                            if (titleText != null) {
                                                                                                                                                                id = R.id.leftPanel;
                                                                                                                                                                FrameLayout leftPanel = ViewBindings.findChildViewById(viewInflate, R.id.leftPanel);
                                                                                                                                                                if (leftPanel != null) {
                                                                                                                                                                    id = R.id.visualizerPanel;
                                                                                                                                                                    FrameLayout visualizerPanel = ViewBindings.findChildViewById(viewInflate, R.id.visualizerPanel);
                                                                                                                                                                    if (visualizerPanel != null) {
                                                                                                                                                                        id = R.id.visualizerView;
                                                                                                                                                                        AudioVisualizerView visualizerView = ViewBindings.findChildViewById(viewInflate, R.id.visualizerView);
                                                                                                                                                                        if (visualizerView != null) {
                                                                                                                                                                            // The lookup chain above assigns `id` before each
                                                                                                                                                                            // lookup, so if any view is absent the exception at
                                                                                                                                                                            // the end names exactly the first missing resource.
                                                                                                                                                                            // The view looked up with R.id.panelsRow is only checked
                                                                                                                                                                            // for presence and is not kept in the binding.
                                                                                                                                                                            this.binding = new PlayerBinding(root, topSection, equalizerBands, controlsPanel,
                                                                                                                                                                                    backButton, favoriteButton, queueButton, downloadButton,
                                                                                                                                                                                    closeButton, audioModeButton, videoModeButton, nextButton,
                                                                                                                                                                                    moreButton, playPauseButton, equalizerButton, previousButton,
                                                                                                                                                                                    qualityButton, repeatButton, shuffleButton, visualizerButton,
                                                                                                                                                                                    playlistScroll, coverImage, contentContainer, infoSection, loadingBar,
                                                                                                                                                                                    playerView, presetsContainer, progressBar, bassBoostBar, virtualizerBar,
                                                                                                                                                                                    autoNextSwitch, equalizerSwitch, topBar, artistText,
                                                                                                                                                                                    currentTimeText, durationText, headerTitleText, titleText, leftPanel,
                                                                                                                                                                                    visualizerPanel, visualizerView);
                                                                                                                                                                            // The content view is set before any listener is
                                                                                                                                                                            // attached, and every later step reaches views only
                                                                                                                                                                            // through binding.
                                                                                                                                                                            setContentView(root);
                                                                                                                                                                            // Mode 0 is Context.MODE_PRIVATE. The saved flag is
                                                                                                                                                                            // loaded before updateLayoutForState first runs,
                                                                                                                                                                            // through updateTrackInfo and applyOrientation
                                                                                                                                                                            // below, so the first layout already honors it.
                                                                                                                                                                            this.visualizerEnabled = getSharedPreferences("lorvevik_prefs", 0)
                                                                                                                                                                                    .getBoolean("visualizer_active", true);
                                                                                                                                                                            // initialize runs before PlaybackManager.player is
                                                                                                                                                                            // read, so the player view is attached to whatever
                                                                                                                                                                            // player that call leaves in place, which may be
                                                                                                                                                                            // null.
                                                                                                                                                                            PlaybackManager.initialize(this);
                                                                                                                                                                            binding.playerView.setPlayer(PlaybackManager.player);
                                                                                                                                                                            // Fourteen controls each get their own
                                                                                                                                                                            // ScaleTouchListener built with the same argument;
                                                                                                                                                                            // the equalizer and quality buttons are not in this
                                                                                                                                                                            // list.
                                                                                                                                                                            for (View view : Arrays.asList(new View[]{binding.playPauseButton,
                                                                                                                                                                                    binding.previousButton, binding.nextButton, binding.downloadButton,
                                                                                                                                                                                    binding.backButton, binding.repeatButton, binding.shuffleButton,
                                                                                                                                                                                    binding.closeButton, binding.moreButton, binding.queueButton,
                                                                                                                                                                                    binding.visualizerButton, binding.favoriteButton,
                                                                                                                                                                                    binding.audioModeButton, binding.videoModeButton})) {
                                                                                                                                                                                view.setOnTouchListener(new ScaleTouchListener(1));
                                                                                                                                                                            }
                                                                                                                                                                            // One PlayerClickListener class serves eighteen
                                                                                                                                                                            // views, each given this activity and an integer
                                                                                                                                                                            // tag; across this method the tags 0 through 17 each
                                                                                                                                                                            // appear exactly once.
                                                                                                                                                                            binding.closeButton.setOnClickListener(new PlayerClickListener(this, 7));
                                                                                                                                                                            binding.favoriteButton.setOnClickListener(new PlayerClickListener(this, 1));
                                                                                                                                                                            binding.shuffleButton.setOnClickListener(new PlayerClickListener(this, 3));
                                                                                                                                                                            binding.moreButton.setOnClickListener(new PlayerClickListener(this, 4));
                                                                                                                                                                            binding.visualizerButton.setOnClickListener(new PlayerClickListener(this, 5));
                                                                                                                                                                            binding.audioModeButton.setOnClickListener(new PlayerClickListener(this, 6));
                                                                                                                                                                            binding.videoModeButton.setOnClickListener(new PlayerClickListener(this, 8));
                                                                                                                                                                            binding.playPauseButton.setOnClickListener(new PlayerClickListener(this, 9));
                                                                                                                                                                            binding.previousButton.setOnClickListener(new PlayerClickListener(this, 10));
                                                                                                                                                                            binding.nextButton.setOnClickListener(new PlayerClickListener(this, 11));
                                                                                                                                                                            // The switch is set to PlaybackManager.autoAdvance
                                                                                                                                                                            // before its listener is attached, so this initial
                                                                                                                                                                            // setChecked does not fire it; the same order is
                                                                                                                                                                            // kept for the equalizer switch and both effect seek
                                                                                                                                                                            // bars below.
                                                                                                                                                                            binding.autoNextSwitch.setChecked(PlaybackManager.autoAdvance);
                                                                                                                                                                            binding.autoNextSwitch.setOnCheckedChangeListener(new AutoNextSwitchListener());
                                                                                                                                                                            binding.repeatButton.setOnClickListener(new PlayerClickListener(this, 12));
                                                                                                                                                                            // Without a player the repeat button shows the muted
                                                                                                                                                                            // default for mode 0, whatever value
                                                                                                                                                                            // PlaybackManager.repeatMode holds.
                                                                                                                                                                            ExoPlayer player = PlaybackManager.player;
                                                                                                                                                                            int repeatMode;
                                                                                                                                                                            if (player != null) {
                                                                                                                                                                                repeatMode = PlaybackManager.repeatMode;
                                                                                                                                                                            } else {
                                                                                                                                                                                repeatMode = 0;
                                                                                                                                                                            }
                                                                                                                                                                            updateRepeatButton(repeatMode);
                                                                                                                                                                            binding.downloadButton.setOnClickListener(new PlayerClickListener(this, 13));
                                                                                                                                                                            binding.backButton.setOnClickListener(new PlayerClickListener(this, 14));
                                                                                                                                                                            binding.equalizerButton.setOnClickListener(new PlayerClickListener(this, 15));
                                                                                                                                                                            // PlaybackRate.listener is a static Kotlin function
                                                                                                                                                                            // slot, hence the Unit return; when invoked it
                                                                                                                                                                            // recolors the equalizer button. It holds this
                                                                                                                                                                            // activity until onDestroy sets it back to null, and
                                                                                                                                                                            // the direct call below shows the current rate state
                                                                                                                                                                            // without waiting for a change.
                                                                                                                                                                            PlaybackRate.listener = () -> { updateEqualizerButton(); return Unit.INSTANCE; };
                                                                                                                                                                            updateEqualizerButton();
                                                                                                                                                                            binding.queueButton.setOnClickListener(new PlayerClickListener(this, 16));
                                                                                                                                                                            binding.qualityButton.setOnClickListener(new PlayerClickListener(this, 17));
                                                                                                                                                                            // readyListener, trackListener and stateListener are
                                                                                                                                                                            // static slots in PlaybackManager, filled with
                                                                                                                                                                            // PlayerCallback tags 0, 1 and 2; onDestroy nulls
                                                                                                                                                                            // all three so PlaybackManager stops calling into a
                                                                                                                                                                            // destroyed activity.
                                                                                                                                                                            PlaybackManager.readyListener = new PlayerCallback(this, 0);
                                                                                                                                                                            binding.progressBar.setOnSeekBarChangeListener(new SeekListener());
                                                                                                                                                                            // Taps on the player view and on the content
                                                                                                                                                                            // container get their own tagged click listeners;
                                                                                                                                                                            // the progress seek bar's SeekListener, by contrast,
                                                                                                                                                                            // is constructed without this activity.
                                                                                                                                                                            binding.playerView.setOnClickListener(new PlayerClickListener(this, 0));
                                                                                                                                                                            binding.contentContainer.setOnClickListener(new PlayerClickListener(this, 2));
                                                                                                                                                                            PlaybackManager.trackListener = new PlayerCallback(this, 1);
                                                                                                                                                                            PlaybackManager.stateListener = new PlayerCallback(this, 2);
                                                                                                                                                                            binding.equalizerSwitch.setChecked(AudioEqualizerManager.equalizerEnabled);
                                                                                                                                                                            binding.equalizerSwitch.setOnCheckedChangeListener(new EqualizerToggleListener(this, 0));
                                                                                                                                                                            // Preset names come from the device Equalizer by
                                                                                                                                                                            // index, 0 up to getNumberOfPresets minus 1; without
                                                                                                                                                                            // an equalizer the list is empty and the eight
                                                                                                                                                                            // built-in names below are used instead.
                                                                                                                                                                            Equalizer equalizer = AudioEqualizerManager.equalizer;
                                                                                                                                                                            Collection presets;
                                                                                                                                                                            if (equalizer == null) {
                                                                                                                                                                                presets = CollectionsKt.emptyList();
                                                                                                                                                                            } else {
                                                                                                                                                                                short numberOfPresets = equalizer.getNumberOfPresets();
                                                                                                                                                                                ArrayList arrayList = new ArrayList<>();
                                                                                                                                                                                for (int i = 0; i < numberOfPresets; i++) {
                                                                                                                                                                                    String presetName = equalizer.getPresetName((short) i);
                                                                                                                                                                                    arrayList.add(presetName);
                                                                                                                                                                                }
                                                                                                                                                                                presets = arrayList;
                                                                                                                                                                            }
                                                                                                                                                                            // Fallback preset names when the device equalizer reports none
                                                                                                                                                                            if (presets.isEmpty()) {
                                                                                                                                                                                presets = CollectionsKt.listOf(new String[]{"Normal", "Rock", "Pop", "Jazz", "Bass Boost",
                                                                                                                                                                                        "Electr\u00f3nica", "Cl\u00e1sica", "Vocal"});
                                                                                                                                                                            }
                                                                                                                                                                            // Existing children are removed first so building
                                                                                                                                                                            // the row again never duplicates buttons.
                                                                                                                                                                            binding.presetsContainer.removeAllViews();
                                                                                                                                                                            Iterator it = presets.iterator();
                                                                                                                                                                            int index = 0;
                                                                                                                                                                            while (it.hasNext()) {
                                                                                                                                                                                // The index is read before it is incremented, so the
                                                                                                                                                                                // first preset button gets index 0 and each
                                                                                                                                                                                // ViewActionListener receives the position the name
                                                                                                                                                                                // had in the list together with the name itself.
                                                                                                                                                                                int next = index + 1;
                                                                                                                                                                                String preset = (String) it.next();
                                                                                                                                                                                MaterialButton button = new MaterialButton(this, null);
                                                                                                                                                                                button.setText(preset);
                                                                                                                                                                                button.setTextSize(11.0f);
                                                                                                                                                                                button.setTextColor(getColor(R.color.text_primary));
                                                                                                                                                                                button.setBackgroundColor(getColor(R.color.bg_preset));
                                                                                                                                                                                // Corner radius, padding and margins are raw pixel
                                                                                                                                                                                // values; LinearLayout.LayoutParams(-2, -2) is
                                                                                                                                                                                // WRAP_CONTENT in both directions, so each button
                                                                                                                                                                                // sizes to its text.
                                                                                                                                                                                button.setCornerRadius(24);
                                                                                                                                                                                button.setPadding(28, 8, 28, 8);
                                                                                                                                                                                ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
                                                                                                                                                                                layoutParams.setMargins(8, 0, 8, 0);
                                                                                                                                                                                button.setLayoutParams(layoutParams);
                                                                                                                                                                                button.setOnClickListener(new ViewActionListener(index, this, preset));
                                                                                                                                                                                binding.presetsContainer.addView(button);
                                                                                                                                                                                index = next;
                                                                                                                                                                            }
                                                                                                                                                                            // Band rows are built after the presets;
                                                                                                                                                                            // buildEqualizerBands clears and refills
                                                                                                                                                                            // equalizerBands on its own.
                                                                                                                                                                            buildEqualizerBands();
                                                                                                                                                                            // Both effect bars start at the effect's rounded
                                                                                                                                                                            // strength, which Android reports on a 0 to 1000
                                                                                                                                                                            // scale, or at 0 when the effect object is null; the
                                                                                                                                                                            // two bars then get AudioEqualizerListener instances
                                                                                                                                                                            // with tags 0 and 1.
                                                                                                                                                                            BassBoost bassBoost = AudioEqualizerManager.bassBoost;
                                                                                                                                                                            binding.bassBoostBar.setProgress(bassBoost != null ? bassBoost.getRoundedStrength() : (short) 0);
                                                                                                                                                                            binding.bassBoostBar.setOnSeekBarChangeListener(new AudioEqualizerListener(this, 0));
                                                                                                                                                                            Virtualizer virtualizer = AudioEqualizerManager.virtualizer;
                                                                                                                                                                            binding.virtualizerBar.setProgress(virtualizer != null ? virtualizer.getRoundedStrength() : (short) 0);
                                                                                                                                                                            binding.virtualizerBar.setOnSeekBarChangeListener(new AudioEqualizerListener(this, 1));
                                                                                                                                                                            // updateTrackInfo runs while landscape is still
                                                                                                                                                                            // false, so its layout pass assumes portrait;
                                                                                                                                                                            // applyOrientation at the end sets the real flag and
                                                                                                                                                                            // redraws. loadTrackDetails starts the lookup
                                                                                                                                                                            // coroutine for the current track.
                                                                                                                                                                            updateTrackInfo();
                                                                                                                                                                            loadTrackDetails();
                                                                                                                                                                            // The PlayerProgressTicker is posted rather than run
                                                                                                                                                                            // inline, so it first executes after onCreate
                                                                                                                                                                            // returns; its reference is kept so onDestroy can
                                                                                                                                                                            // remove it.
                                                                                                                                                                            PlayerProgressTicker runnable = new PlayerProgressTicker(this, 8);
                                                                                                                                                                            this.startupTask = runnable;
                                                                                                                                                                            this.handler.post(runnable);
                                                                                                                                                                            applyOrientation(getResources().getConfiguration().orientation);
                                                                                                                                                                            return;
                                                                                                                                                                        }
                                                                                                                                                                    }
                                                                                                                                                                }
                                                                                                                                                            }
                                                                                                                                                        }
                                                                                                                                                    }
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; the success path returns earlier, after the
        // content view, listeners and first layout are set up.
        throw new NullPointerException("Missing required view with ID: ".concat(viewInflate.getResources().getResourceName(id)));
    }

    /**
     * Teardown mirrors onCreate: queued tasks are removed from the handler, the static listener
     * slots are cleared and the player view is detached from the player.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        PlayerProgressTicker runnable = this.startupTask;
        Handler handler = this.handler;
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
        PlayerUpdateTask runnable2 = this.hideControlsTask;
        if (runnable2 != null) {
            handler.removeCallbacks(runnable2);
        }
        // The loop writes 0.04 into the first 36 entries of the visualizer's targetLevels array,
        // so that array must hold at least 36 entries or ArrayIndexOutOfBoundsException is thrown.
        AudioVisualizerView audioVisualizerView = binding.visualizerView;
        for (int i = 0; i < 36; i++) {
            audioVisualizerView.targetLevels[i] = 0.04f;
        }
        PlaybackManager.trackListener = null;
        PlaybackManager.stateListener = null;
        PlaybackManager.readyListener = null;
        PlaybackRate.listener = null;
        // The PlayerView is detached from the shared player, also during a configuration change;
        // onCreate/onResume of the next instance attach the new view again.
        binding.playerView.setPlayer(null);
    }

    /**
     * Entering picture-in-picture hides every panel except the player view. Leaving restores the
     * four bars unconditionally, then updateTrackInfo redraws the rest through
     * updateLayoutForState, which only happens when a current track exists.
     */
    @Override
    public final void onPictureInPictureModeChanged(boolean inPictureInPicture, Configuration newConfig) {
        super.onPictureInPictureModeChanged(inPictureInPicture, newConfig);
        if (inPictureInPicture) {
            binding.topBar.setVisibility(8);
            binding.infoSection.setVisibility(8);
            binding.topSection.setVisibility(8);
            binding.controlsPanel.setVisibility(8);
            binding.playlistScroll.setVisibility(8);
            binding.coverImage.setVisibility(8);
            binding.visualizerPanel.setVisibility(8);
            binding.playerView.setVisibility(0);
            return;
        }
        binding.topBar.setVisibility(0);
        binding.infoSection.setVisibility(0);
        binding.topSection.setVisibility(0);
        binding.controlsPanel.setVisibility(0);
        updateTrackInfo();
    }

    /**
     * Attaches the player view to PlaybackManager.player again, which covers a view detached in an
     * earlier onDestroy, and refreshes title, cover and the current track's lookup, which may have
     * changed while the screen was in the background.
     */
    @Override
    public final void onResume() {
        super.onResume();
        binding.playerView.setPlayer(PlaybackManager.player);
        updateTrackInfo();
        loadTrackDetails();
    }

    /**
     * Called when the user leaves the activity, for example by pressing Home; only a playing video
     * triggers picture-in-picture, while audio playback or a paused video lets the activity go to
     * the background normally.
     */
    @Override
    public final void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (PlaybackManager.isVideoMode() && PlaybackManager.isPlaying()) {
            enterPictureInPicture();
        }
    }

    /**
     * The accent tint appears whenever any rate setting differs from neutral: speed exactly 1.0f,
     * pitch 0 semitones and no tempoStart. Speed 1.25f, or pitch 2 at speed 1.0f, both give the
     * accent; the float is compared with ==, so 0.9999f also counts as changed.
     */
    public final void updateEqualizerButton() {
        binding.equalizerButton.setColorFilter(getColor(PlaybackRate.speed == 1.0f && PlaybackRate.pitchSemitones == 0
                && PlaybackRate.tempoStart == null ? R.color.text_primary : R.color.accent));
    }

    /**
     * Value 2 is Configuration.ORIENTATION_LANDSCAPE; any other value, including
     * ORIENTATION_UNDEFINED, takes the portrait branch.
     */
    public final void applyOrientation(int orientation) {
        boolean isLandscape = orientation == 2;
        this.landscape = isLandscape;
        if (isLandscape) {
            binding.titleText.setVisibility(8);
            binding.artistText.setVisibility(8);
            binding.infoSection.setVisibility(8);
            binding.topSection.setVisibility(8);
            binding.controlsPanel.setPadding(40, 0, 40, 4);
            // Resize mode 0 is AspectRatioFrameLayout.RESIZE_MODE_FIT, used in both orientations,
            // so video keeps its aspect ratio and is letterboxed rather than cropped.
            binding.playerView.setResizeMode(0);
            // Rotating into landscape during video playback arms auto-hide here; the portrait
            // branch never arms it directly, though the redraw below does in video mode while
            // playing.
            if (PlaybackManager.isVideoMode() && PlaybackManager.isPlaying()) {
                scheduleHideControls();
            }
        } else {
            binding.titleText.setVisibility(0);
            binding.artistText.setVisibility(0);
            binding.infoSection.setVisibility(0);
            binding.topSection.setVisibility(0);
            binding.controlsPanel.setPadding(32, 12, 32, 24);
            binding.playerView.setResizeMode(0);
        }
        // The redraw runs after the landscape flag is stored because updateLayoutForState reads it
        // to choose panels and paddings.
        updateLayoutForState();
    }

    public final void loadTrackDetails() {
        // Without a current track no coroutine is launched and the views keep whatever state they
        // had.
        SearchResult currentTrack = PlaybackManager.getCurrentTrack();
        if (currentTrack == null) {
            return;
        }
        // The database instance comes from DownloadsDatabase.cache.getInstance with this activity
        // as context; the updater receives the database and the track and runs on activityScope's
        // main dispatcher.
        DownloadsDatabase database = DownloadsDatabase.cache.getInstance(this);
        FavoriteIconUpdater updater = new FavoriteIconUpdater(this, database, currentTrack, null);
        BuildersKt.launch(this.activityScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, updater);
    }

    public final void enterPictureInPicture() {
        // First asks for a 16:9 window; if building or applying those params throws, the
        // parameterless enterPictureInPictureMode is tried instead, and an exception from that
        // second call propagates to the caller.
        try {
            enterPictureInPictureMode(new PictureInPictureParams.Builder().setAspectRatio(new Rational(16, 9)).build());
        } catch (Exception e) {
            enterPictureInPictureMode();
        }
    }

    public final void buildEqualizerBands() {
        // Old rows are removed first so repeated calls replace the band rows rather than append to
        // them.
        binding.equalizerBands.removeAllViews();
        Equalizer equalizer = AudioEqualizerManager.equalizer;
        List bands;
        if (equalizer == null) {
            bands = CollectionsKt.emptyList();
        } else {
            // Per the android.media.audiofx.Equalizer API, level range and band levels are in
            // millibels and center frequencies in milliHertz, hence the division by 1000 below. If
            // the range array lacks an entry, -1500 is used for the minimum and 1500 for the
            // maximum.
            short numberOfBands = equalizer.getNumberOfBands();
            short[] bandLevelRange = equalizer.getBandLevelRange();
            short minLevel = bandLevelRange.length > 0 ? bandLevelRange[0] : (short) -1500;
            short[] bandLevelRange2 = equalizer.getBandLevelRange();
            short maxLevel = 1 < bandLevelRange2.length ? bandLevelRange2[1] : (short) 1500;
            ArrayList arrayList = new ArrayList<>();
            for (int i = 0; i < numberOfBands; i++) {
                short band = (short) i;
                // A center of 910000 mHz becomes 910 Hz; each band also keeps its current level so
                // its seek bar opens at that level.
                arrayList.add(new BandInfo(band, equalizer.getCenterFreq(band) / 1000, minLevel, maxLevel, equalizer.getBandLevel(band)));
            }
            bands = arrayList;
        }
        // Fallback five-band layout when the device equalizer reports no bands
        if (bands.isEmpty()) {
            // All five fallback bands share the -1500 to 1500 range and start at level 0, which
            // places each seek bar at its midpoint, progress 1500 of 3000.
            bands = CollectionsKt.listOf(new BandInfo[]{new BandInfo((short) 0, 60, (short) -1500, (short) 1500, (short) 0),
                    new BandInfo((short) 1, 230, (short) -1500, (short) 1500, (short) 0),
                    new BandInfo((short) 2, 910, (short) -1500, (short) 1500, (short) 0),
                    new BandInfo((short) 3, 3600, (short) -1500, (short) 1500, (short) 0),
                    new BandInfo((short) 4, 14000, (short) -1500, (short) 1500, (short) 0)});
        }
        Iterator it = bands.iterator();
        while (it.hasNext()) {
            BandInfo bandInfo = (BandInfo) it.next();
            LinearLayout linearLayout = new LinearLayout(this);
            // Orientation 0 is horizontal and gravity 16 is Gravity.CENTER_VERTICAL, so label and
            // bar sit side by side and vertically centered; the row is MATCH_PARENT wide and
            // WRAP_CONTENT tall with 4 px vertical margins.
            linearLayout.setOrientation(0);
            linearLayout.setGravity(16);
            ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
            layoutParams.setMargins(0, 4, 0, 4);
            linearLayout.setLayoutParams(layoutParams);
            int centerFreq = bandInfo.centerFreqHz;
            // Frequencies of 1000 Hz and above are shown in whole kHz with truncation: 3600
            // becomes "3 kHz" and 14000 "14 kHz", while 910 stays "910 Hz".
            String label = centerFreq >= 1000 ? (centerFreq / 1000) + " kHz" : centerFreq + " Hz";
            TextView textView = new TextView(this);
            textView.setText(label);
            // Every label has the same fixed 140 px width, so the bars in all rows start at the
            // same x position; each bar takes the remaining width through zero width and weight 1.
            textView.setWidth(140);
            textView.setTextSize(11.0f);
            textView.setTextColor(getColor(R.color.text_secondary));
            SeekBar seekBar = new SeekBar(this);
            seekBar.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
            // SeekBar progress starts at 0, so the band range is shifted: max is maxLevel minus
            // minLevel, clamped to at least 1 so a degenerate range never gives max 0. A level of
            // -300 in a -1500 to 1500 band gives progress 1200 of 3000.
            int range = bandInfo.maxLevel - bandInfo.minLevel;
            if (range < 1) {
                range = 1;
            }
            seekBar.setMax(range);
            seekBar.setProgress(bandInfo.currentLevel - bandInfo.minLevel);
            seekBar.setProgressTintList(ColorStateList.valueOf(getColor(R.color.accent)));
            seekBar.setThumbTintList(ColorStateList.valueOf(getColor(R.color.accent)));
            // Each row's listener gets that row's own BandInfo, which carries the band index and
            // the minLevel offset used above to compute the bar's progress.
            seekBar.setOnSeekBarChangeListener(new EqualizerBandSeekListener(bandInfo, this));
            linearLayout.addView(textView);
            linearLayout.addView(seekBar);
            binding.equalizerBands.addView(linearLayout);
        }
    }
}
