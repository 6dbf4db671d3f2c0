/*
 * Holds every view of the full player screen as a final field that a single constructor sets once;
 * the class has no lookup logic of its own. Several widgets are stored twice, under their own
 * field and again under an alias. Because an alias and its source are the same object, hiding or
 * changing the widget through one name shows through the other. Changing which parameter an alias
 * takes from therefore changes which widget the code behind that name drives.
 */
package com.lorvevik.app.databinding;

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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.lorvevik.app.ui.views.AudioVisualizerView;

/**
 * Views of activity_player.xml. PlayerActivity.onCreate looks them up and builds this binding (as a
 * PlayerBinding); playlistScroll is the effects panel (@id/effectsPanel).
 */
public class ActivityPlayerBinding {
    public final RelativeLayout root;
    public final LinearLayout topSection;
    public final LinearLayout equalizerBands;
    public final LinearLayout controlsPanel;
    public final ImageButton backButton;
    public final ImageButton favoriteButton;
    public final ImageButton queueButton;
    public final ImageButton downloadButton;
    public final ImageButton closeButton;
    public final MaterialButton audioModeButton;
    public final MaterialButton videoModeButton;
    public final ImageButton nextButton;
    public final ImageButton moreButton;
    public final ImageButton playPauseButton;
    public final ImageButton equalizerButton;
    public final ImageButton previousButton;
    public final MaterialButton qualityButton;
    public final ImageButton repeatButton;
    public final ImageButton shuffleButton;
    public final ImageButton visualizerButton;
    public final ScrollView playlistScroll;
    public final ImageView coverImage;
    public final FrameLayout contentContainer;
    public final LinearLayout infoSection;
    public final ProgressBar loadingBar;
    /**
     * Media3's PlayerView, kept next to coverImage in the same binding.
     */
    public final PlayerView playerView;
    public final LinearLayout presetsContainer;
    /**
     * Despite its name this is a SeekBar, the position slider, while loadingBar is the
     * ProgressBar; reading or setting progress on the wrong one moves a different widget.
     */
    public final SeekBar progressBar;
    /**
     * bassBoostBar and virtualizerBar are further SeekBars, distinct objects from progressBar, so
     * each slider's listener and value stay separate.
     */
    public final SeekBar bassBoostBar;
    public final SeekBar virtualizerBar;
    public final SwitchMaterial autoNextSwitch;
    public final SwitchMaterial equalizerSwitch;
    public final LinearLayout topBar;
    public final TextView artistText;
    public final TextView currentTimeText;
    public final TextView durationText;
    public final TextView headerTitleText;
    public final TextView titleText;
    public final FrameLayout leftPanel;
    public final FrameLayout visualizerPanel;
    /**
     * AudioVisualizerView is the app's own view class from ui.views, stored like the stock widgets
     * with no extra setup here.
     */
    public final AudioVisualizerView visualizerView;

    // The same views under the other names the player code reads them by.
    /** downloadButton, the favourite toggle. */
    public final ImageButton favoriteIcon;
    /** loadingBar. */
    public final ProgressBar loadingIndicator;
    /** queueButton, which shows or hides the effects panel. */
    public final ImageButton visualizerToggle;
    /** qualityButton. */
    public final MaterialButton qualityLabel;
    /** topBar, infoSection and topSection, hidden with the controls in video mode. */
    public final LinearLayout seekBarRow;
    /**
     * titleView is infoSection, a LinearLayout rather than a TextView, and bottomBar below is
     * topSection, so neither name matches the view it holds.
     */
    public final LinearLayout titleView;
    public final LinearLayout bottomBar;

    /**
     * Forty-one positional parameters, thirteen of them ImageButtons, so a swapped pair compiles
     * and silently binds the wrong widget. PlayerBinding's super call must keep exactly this
     * order, and adding a view means changing both constructors at the same position.
     */
    public ActivityPlayerBinding(RelativeLayout root, LinearLayout topSection, LinearLayout equalizerBands,
            LinearLayout controlsPanel, ImageButton backButton, ImageButton favoriteButton,
            ImageButton queueButton, ImageButton downloadButton, ImageButton closeButton,
            MaterialButton audioModeButton, MaterialButton videoModeButton, ImageButton nextButton,
            ImageButton moreButton, ImageButton playPauseButton, ImageButton equalizerButton,
            ImageButton previousButton, MaterialButton qualityButton, ImageButton repeatButton,
            ImageButton shuffleButton, ImageButton visualizerButton, ScrollView playlistScroll,
            ImageView coverImage, FrameLayout contentContainer, LinearLayout infoSection,
            ProgressBar loadingBar, PlayerView playerView, LinearLayout presetsContainer,
            SeekBar progressBar, SeekBar bassBoostBar, SeekBar virtualizerBar,
            SwitchMaterial autoNextSwitch, SwitchMaterial equalizerSwitch, LinearLayout topBar,
            TextView artistText, TextView currentTimeText, TextView durationText, TextView headerTitleText,
            TextView titleText, FrameLayout leftPanel, FrameLayout visualizerPanel,
            AudioVisualizerView visualizerView) {
        this.root = root;
        this.topSection = topSection;
        this.equalizerBands = equalizerBands;
        this.controlsPanel = controlsPanel;
        this.backButton = backButton;
        this.favoriteButton = favoriteButton;
        this.queueButton = queueButton;
        this.downloadButton = downloadButton;
        this.closeButton = closeButton;
        this.audioModeButton = audioModeButton;
        this.videoModeButton = videoModeButton;
        this.nextButton = nextButton;
        this.moreButton = moreButton;
        this.playPauseButton = playPauseButton;
        this.equalizerButton = equalizerButton;
        this.previousButton = previousButton;
        this.qualityButton = qualityButton;
        this.repeatButton = repeatButton;
        this.shuffleButton = shuffleButton;
        this.visualizerButton = visualizerButton;
        this.playlistScroll = playlistScroll;
        this.coverImage = coverImage;
        this.contentContainer = contentContainer;
        this.infoSection = infoSection;
        this.loadingBar = loadingBar;
        this.playerView = playerView;
        this.presetsContainer = presetsContainer;
        this.progressBar = progressBar;
        this.bassBoostBar = bassBoostBar;
        this.virtualizerBar = virtualizerBar;
        this.autoNextSwitch = autoNextSwitch;
        this.equalizerSwitch = equalizerSwitch;
        this.topBar = topBar;
        this.artistText = artistText;
        this.currentTimeText = currentTimeText;
        this.durationText = durationText;
        this.headerTitleText = headerTitleText;
        this.titleText = titleText;
        this.leftPanel = leftPanel;
        this.visualizerPanel = visualizerPanel;
        this.visualizerView = visualizerView;
        // The aliases are copied from parameters already stored, not looked up again. Each alias
        // is therefore always the identical object to its source field, and it is null only if
        // that argument was null.
        this.favoriteIcon = downloadButton;
        this.loadingIndicator = loadingBar;
        this.visualizerToggle = queueButton;
        this.qualityLabel = qualityButton;
        // seekBarRow takes topBar, not a row holding progressBar, so hiding seekBarRow hides the
        // whole top bar.
        this.seekBarRow = topBar;
        this.titleView = infoSection;
        this.bottomBar = topSection;
    }
}
