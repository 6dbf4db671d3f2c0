/*
 * Subclass of ActivityPlayerBinding that adds no fields or methods: its single constructor passes
 * all forty-one views straight to the superclass. Every field and alias is therefore the parent's.
 * Code that declares PlayerBinding gets the same widgets it would through ActivityPlayerBinding.
 * The class is final, so nothing can extend the binding further.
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

/** The player screen's binding under the name PlayerActivity declares it by (ActivityPlayerBinding). */
public final class PlayerBinding extends ActivityPlayerBinding {
    /**
     * This signature mirrors the superclass constructor parameter for parameter. Any view added to
     * or removed from ActivityPlayerBinding must change both lists at the same position, or the
     * super call below stops compiling or shifts views.
     */
    public PlayerBinding(RelativeLayout root, LinearLayout topSection, LinearLayout equalizerBands,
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
        // Arguments go through in declared order. Because many share a type, reordering them here
        // would still compile yet put, for example, nextButton into previousButton, with every
        // alias following that mistake.
        super(root, topSection, equalizerBands, controlsPanel, backButton, favoriteButton,
                queueButton, downloadButton, closeButton, audioModeButton, videoModeButton,
                nextButton, moreButton, playPauseButton, equalizerButton, previousButton,
                qualityButton, repeatButton, shuffleButton, visualizerButton, playlistScroll,
                coverImage, contentContainer, infoSection, loadingBar, playerView, presetsContainer,
                progressBar, bassBoostBar, virtualizerBar, autoNextSwitch, equalizerSwitch, topBar,
                artistText, currentTimeText, durationText, headerTitleText, titleText, leftPanel,
                visualizerPanel, visualizerView);
    }
}
