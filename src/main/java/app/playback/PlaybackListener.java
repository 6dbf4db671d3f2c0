/*
 * Reacts to player events and forwards them to the static state in PlaybackManager. Buffering
 * turns the state callback on, while idle, ready, ended and errors turn it off; ready and a new
 * nonzero audio session attach the equalizer. At the end of a track it restarts or advances
 * according to repeatMode and autoAdvance. On a stream error it retries the current track once
 * through a progressive format, otherwise it may launch a DelayedReset task.
 */
package app.playback;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

import android.content.Context;
import android.util.Log;

import androidx.media3.exoplayer.ExoPlayer;

import audio.AudioEqualizerManager;

import java.util.Iterator;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;

import app.model.SearchResult;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

import app.youtube.VideoFormatOption;
import app.youtube.VideoStreamsBundle;

public final class PlaybackListener implements Player.Listener {
    /**
     * Used for attaching the equalizer; the notification update reads PlaybackManager.context
     * instead.
     */
    public final Context context;
    public final ExoPlayer player;

    public PlaybackListener(Context context, ExoPlayer audioPlayer) {
        this.context = context;
        this.player = audioPlayer;
    }

    @Override // Player.Listener
    public final void onAudioSessionIdChanged(int sessionId) {
        // Media3 uses 0 for an unset audio session, so no equalizer is attached for it.
        if (sessionId != 0) {
            AudioEqualizerManager.attach(context, sessionId);
        }
    }

    @Override // Player.Listener
    public final void onIsPlayingChanged(boolean isPlaying) {
        // isPlaying is not read: the notification is refreshed with the current title and artist
        // on every play or pause change, provided both a context and a current track exist.
        Context context = PlaybackManager.context;
        if (context != null) {
            SearchResult currentTrack = PlaybackManager.getCurrentTrack();
            if (currentTrack != null) {
                android.support.v4.media.session.PlayerLauncher.updateNotification(context, currentTrack.title, currentTrack.artist);
            }
        }
    }

    @Override // Player.Listener
    public final void onPlaybackStateChanged(int state) {
        // Media3 playback states are 1 idle, 2 buffering, 3 ready and 4 ended; any other value
        // does nothing.
        if (state != 1) {
            if (state != 2) {
                if (state != 3) {
                    if (state == 4) {
                        // The callback is told false before any restart or advance below.
                        PlayerCallback listener = PlaybackManager.stateListener;
                        if (listener != null) {
                            listener.invoke(Boolean.FALSE);
                        }
                        boolean continuous = PlaybackManager.autoAdvance;
                        ExoPlayer audioPlayer = this.player;
                        int repeatMode = PlaybackManager.repeatMode;
                        Log.i("PlaybackManager", "Track finalizado. isContinuous=" + continuous + ", repeatMode=" + repeatMode);
                        // With the value logged as repeatMode equal to 1, the method returns
                        // before auto-advance is considered.
                        // Repeat all (2) on a one-item queue does the same, so the song starts
                        // again instead of ending.
                        if (repeatMode == 1 || (repeatMode == 2 && PlaybackManager.playlist.size() == 1)) {
                            audioPlayer.seekTo(0L);
                            audioPlayer.play();
                            return;
                        }
                        // Advancing needs autoAdvance and more than one playlist entry, so a
                        // one-item playlist simply ends.
                        // Repeat all (2) counts as autoAdvance here.
                        if ((PlaybackManager.autoAdvance || repeatMode == 2) && PlaybackManager.playlist.size() > 1) {
                            // Example: with autoAdvance false, repeatMode 2 and three entries,
                            // playback still advances.
                            PlaybackManager.next();
                            return;
                        }
                        return;
                    }
                    return;
                }
                // Ready: the callback is turned off, then the equalizer is attached to the session
                // of PlaybackManager.player rather than this.player.
                PlayerCallback listener = PlaybackManager.stateListener;
                if (listener != null) {
                    listener.invoke(Boolean.FALSE);
                }
                ExoPlayer currentPlayer = PlaybackManager.player;
                int sessionId = 0;
                if (currentPlayer != null) {
                    sessionId = currentPlayer.getAudioSessionId();
                }
                if (sessionId != 0) {
                    AudioEqualizerManager.attach(this.context, sessionId);
                    return;
                }
                return;
            }
            // Buffering is the only state that reports true.
            PlayerCallback bufferingListener = PlaybackManager.stateListener;
            if (bufferingListener != null) {
                bufferingListener.invoke(Boolean.TRUE);
                return;
            }
            return;
        }
        PlayerCallback idleListener = PlaybackManager.stateListener;
        if (idleListener != null) {
            idleListener.invoke(Boolean.FALSE);
        }
    }

    @Override // Player.Listener
    public final void onPlayerError(PlaybackException error) {
        Intrinsics.checkNotNullParameter(error, "error");
        PlayerCallback listener = PlaybackManager.stateListener;
        if (listener != null) {
            listener.invoke(Boolean.FALSE);
        }
        Log.e("PlaybackManager", "Error en ExoPlayer: " + error.getErrorCodeName() + " - " + error.getMessage(), error);
        SearchResult currentTrack = PlaybackManager.getCurrentTrack();
        if (currentTrack != null) {
            // Prefers videoUrl and falls back to audioUrl only when videoUrl is empty.
            String streamUrl = currentTrack.videoUrl;
            if (streamUrl.length() == 0) {
                streamUrl = currentTrack.audioUrl;
            }
            // Solo se reintenta una vez por pista y nunca con archivos locales
            if (!streamUrl.startsWith("/") && !streamUrl.startsWith("file://")) {
                // pendingIndex holds the index already retried; setting it to currentIndex makes a
                // second error on the same track skip the retry and fall through to the
                // autoAdvance check.
                int pending = PlaybackManager.pendingIndex;
                int current = PlaybackManager.currentIndex;
                if (pending != current) {
                    PlaybackManager.pendingIndex = current;
                    VideoStreamsBundle videoStreamsBundle = PlaybackManager.currentStream;
                    String progressiveUrl = null;
                    if (videoStreamsBundle != null) {
                        // Takes the first format flagged progressive; progressiveUrl stays null
                        // when there is no bundle or no such format, and is passed as null to the
                        // retry task.
                        Iterator iterator = videoStreamsBundle.formats.iterator();
                        Object match;
                        while (true) {
                            if (!iterator.hasNext()) {
                                match = null;
                                break;
                            }
                            Object candidate = iterator.next();
                            if (((VideoFormatOption) candidate).isProgressive) {
                                match = candidate;
                                break;
                            }
                        }
                        VideoFormatOption videoFormatOption = (VideoFormatOption) match;
                        if (videoFormatOption != null) {
                            progressiveUrl = videoFormatOption.videoUrl;
                        }
                    }
                    String videoId = PlaybackManager.extractVideoId(streamUrl);
                    // Read before the old load job is cancelled, then handed to PlayBackupStream
                    // along with the video id.
                    long position = PlaybackManager.getPosition();
                    Log.w("PlaybackManager", "Stream fall\u00f3; reintentando con el progresivo 360p: " + currentTrack.title);
                    Job job = PlaybackManager.loadJob;
                    if (job != null) {
                        // The previous load job is cancelled, and the retry job takes its place in
                        // loadJob.
                        job.cancel(null);
                    }
                    PlayerCallback retryListener = PlaybackManager.stateListener;
                    if (retryListener != null) {
                        // The callback is turned back on while the backup stream loads.
                        retryListener.invoke(Boolean.TRUE);
                    }
                    PlaybackManager.loadJob = BuildersKt.launch(PlaybackManager.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PlayBackupStream(progressiveUrl, currentTrack, position, videoId));
                    return;
                }
            }
        }
        // Reached when there is no current track, the stream is local, or the track was already
        // retried. DelayedReset is launched only with autoAdvance and more than one entry; unlike
        // the ended case, repeatMode is not consulted here.
        if (PlaybackManager.autoAdvance && PlaybackManager.playlist.size() > 1) {
            BuildersKt.launch(PlaybackManager.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new DelayedReset(2));
        }
    }
}
