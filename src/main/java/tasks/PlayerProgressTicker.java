package tasks;

import androidx.media3.common.C;
import androidx.media3.exoplayer.ExoPlayer;

import app.playback.PlaybackManager;

import com.lorvevik.app.databinding.ActivityPlayerBinding;
import com.lorvevik.app.R;
import com.lorvevik.app.ui.activities.PlayerActivity;

/**
 * Player screen ticker, posted from onCreate: twice a second it moves the seek bar and the time
 * texts to the player's position and keeps the play/pause icon in step with playback. onDestroy
 * removes it.
 */
public final class PlayerProgressTicker implements Runnable {
    public final PlayerActivity activity;

    /**
     * kind is the number the player screen passes (8); this task has a single behaviour, so it is
     * not read.
     */
    public PlayerProgressTicker(PlayerActivity activity, int kind) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ActivityPlayerBinding binding = activity.binding;
        ExoPlayer player = PlaybackManager.player;
        if (player != null) {
            long duration = player.getDuration();
            int total = duration == C.TIME_UNSET ? 0 : (int) duration;
            int position = (int) player.getCurrentPosition();
            binding.progressBar.setMax(total);
            binding.progressBar.setProgress(position);
            binding.currentTimeText.setText(PlayerActivity.formatTime(activity, position));
            binding.durationText.setText(PlayerActivity.formatTime(activity, total));
        }
        binding.playPauseButton.setImageResource(PlaybackManager.isPlaying() ? R.drawable.player_pause : R.drawable.player_play);
        activity.handler.postDelayed(this, 500L);
    }
}
