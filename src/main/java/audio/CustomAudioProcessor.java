package audio;

import androidx.media3.common.audio.BaseAudioProcessor;

/**
 * The type of the audio processors in the player's sink (PlayerComponentFactory builds their
 * array from it). PcmProcessor, PlaybackManager.sessionState, is the only one.
 */
public abstract class CustomAudioProcessor extends BaseAudioProcessor {
}
