/*
 * When the primary track ends, pauses every track and rewinds it to the start, then notifies
 * onFinished if one is set, so playback stops together and can restart from zero.
 */
package app.recording;

import androidx.media3.common.Player;

import app.playback.FinishListener;

public final class PlaybackEndListener implements Player.Listener {
	public final MultiTrackPlayer player;
	
	public PlaybackEndListener ( final MultiTrackPlayer player ) {
		super ( );
		this.player = player;
	}
	@Override
	public final void onPlaybackStateChanged ( final int state ) {
		if ( state == Player.STATE_ENDED ) {
			player.pauseAll();
			player.seekAll(0L);
			final FinishListener listener = player.onFinished;
			if(listener != null) {
				listener.finish();
			}
		}
	}
}
