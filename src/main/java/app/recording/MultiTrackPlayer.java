/*
 * Plays several audio tracks of one song in step, with one ExoPlayer per file, and applies mixer
 * settings to all of them together. The first player is the reference: position, playing state and
 * end of playback are read from it. medianPosition realigns every track before playing or changing
 * pitch and tempo. volumes, muted and soloTrack are the mixer state that applyVolumes turns into
 * player volumes, while tempo and semitones feed applyPitchAndTempo. A DriftCorrectionTask is
 * posted on the main-thread handler as soon as the player is built.
 */
package app.recording;

import androidx.media3.common.Player;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.exoplayer.ExoPlayer;

import app.common.DriftCorrectionTask;
import app.playback.FinishListener;

import com.lorvevik.app.separar.SeparadorActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class MultiTrackPlayer {

  public final Handler handler;

  /**
   * One flag per track, all false at first; the flags are ignored while soloTrack is set.
   */
  public final boolean[] muted;

  public final DriftCorrectionTask updateRunnable;

  public final float[] volumes;

  /**
   * Index of the only audible track, or null when no track is soloed.
   */
  public Integer soloTrack;

  public final ArrayList players;

  public ChangeCallback onChange;

  public FinishListener onFinished;

  public float tempo;

  public int semitones;

  /**
   * trackFiles must not be empty, because primaryPlayer() is called below and fails on an empty
   * list. The arrays are sized from players, so index i of volumes and muted always matches track
   * i.
   */
  public MultiTrackPlayer(final SeparadorActivity activity, final List trackFiles) {
    super();
    final ArrayList created = new ArrayList(trackFiles.size());
    for (final Object item : trackFiles) {
      final File file = (File) item;
      final ExoPlayer exo = new ExoPlayer.Builder(activity.getApplicationContext()).build();
      exo.setMediaItem(MediaItem.fromUri(Uri.fromFile(file)));
      exo.prepare();
      created.add(exo);
    }
    this.players = created;
    this.volumes = new float[this.players.size()];
    for (int index = 0; index < this.volumes.length; ++index) {
      this.volumes[index] = 1.0F;
    }
    this.muted = new boolean[this.players.size()];
    this.tempo = 1.0F;
    this.handler = new Handler(Looper.getMainLooper());
    this.updateRunnable = new DriftCorrectionTask(this, 7);
    int index = 0;
    for (final Object item : this.players) {
      final ExoPlayer player = (ExoPlayer) item;
      player.addListener(new TrackErrorLogger(index));
      ++index;
    }
    // Only the first track reports the end of playback.
    this.primaryPlayer().addListener(new PlaybackEndListener(this));
    this.handler.post(this.updateRunnable);
  }

  public final void applyPitchAndTempo() {
    // The pitch ratio is 2^(semitones/12): 12 gives 2.0, -12 gives 0.5, and 0 leaves the pitch
    // unchanged.
    final PlaybackParameters parameters = new PlaybackParameters(this.tempo, (float)Math.pow(2.0, this.semitones / 12.0));
    // The target is taken before the new parameters are set, and every track is then sought to it
    // so that all tracks restart aligned.
    final long target = this.medianPosition();
    for (final Object element : this.players) {
      ((ExoPlayer) element).setPlaybackParameters(parameters);
    }
    for (final Object element : this.players) {
      ((ExoPlayer) element).seekTo(target);
    }
    final ChangeCallback callback = this.onChange;
    if (callback != null) {
      callback.invoke();
    }
  }

  public final void applyVolumes() {
    int index = 0;
    for (final Object item : this.players) {
      final ExoPlayer player = (ExoPlayer) item;
      final Integer solo = this.soloTrack;
      // A solo track silences all others; otherwise muted tracks are silent.
      player.setVolume(
         ( solo != null ? solo.intValue() == index : !this.muted[index]) ? this.volumes[index] : 0.0F);
      ++index;
    }
  }

  public final void setSemitones(final int semitones) {
    this.semitones = semitones;
    this.applyPitchAndTempo();
  }

  public final ExoPlayer primaryPlayer() {
    return (ExoPlayer) CollectionsKt.first(this.players);
  }

  public final long getPosition() {
    return this.primaryPlayer().getCurrentPosition();
  }

  public final boolean isPlaying() {
    // Reads the play-when-ready flag, so it stays true while the first track is buffering.
    return this.primaryPlayer().getPlayWhenReady();
  }

  public final void seekAll(final long position) {
    for (final Object element : this.players) {
      ((ExoPlayer) element).seekTo(position);
    }
  }

  public final void pauseAll() {
    for (final Object element : this.players) {
      ((ExoPlayer) element).setPlayWhenReady(false);
    }
  }

  // Median position of the players that are ready; falls back to the first player.
  public final long medianPosition() {
    final ArrayList ready = new ArrayList();
    for (final Object element : this.players) {
      // Tracks still buffering are left out of the median.
      if (((ExoPlayer) element).getPlaybackState() == Player.STATE_READY) {
        ready.add(element);
      }
    }
    final ArrayList positions = new ArrayList(ready.size());
    for (final Object element : ready) {
      positions.add(Long.valueOf(((ExoPlayer) element).getCurrentPosition()));
    }
    final List sorted = CollectionsKt.sorted(positions);
    // Picks the element at size/2: ready positions 980, 1000 and 1040 give 1000. With four
    // positions, the upper of the two middle values is used.
    return sorted.isEmpty() ? this.primaryPlayer().getCurrentPosition() : ((Number) sorted.get(sorted.size() / 2)).longValue();
  }

  /** Play/pause from the mini player bar: pauses all tracks while they play, else plays them. */
  public final void togglePlayPause() {
    if (this.isPlaying()) {
      this.pauseAll();
    } else {
      this.playAll();
    }
  }

  public final void playAll() {
    // Every track starts from the same median position, which pulls any drifted track back in
    // line.
    final long target = this.medianPosition();
    for (final Object element : this.players) {
      final ExoPlayer player = (ExoPlayer) element;
      player.seekTo(target);
      player.setPlayWhenReady(true);
    }
  }

}
