package app.playback;

import G3.a0_2;
import G3.v_2;

import android.content.Context;
import android.util.Log;

import com.lorvevik.app.player.MusicPlaybackService;

import F3.o_2;

import j0.G_2;
import j0.K_2;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

import app.model.SearchResult;

import q0.E_2;

import app.youtube.VideoFormatOption;
import app.youtube.VideoStreamsBundle;

/**
 * Player callbacks. They read and write PlaybackManager's static state directly rather than going
 * through this instance.
 */
public final class PlaybackListener implements K_2 {
    public final Context context;
    public final E_2 player;

    public PlaybackListener(Context context, E_2 audioPlayer) {
        this.context = context;
        this.player = audioPlayer;
    }

    @Override // j0.K_2
    public final void E(int sessionId) {
        // A session id of 0 is never passed on.
        if (sessionId != 0) {
            V1.f_2.v(context, sessionId);
        }
    }

    @Override // j0.K_2
    public final void G(boolean isPlaying) {
        // Uses PlaybackManager's context, not this.context. Nothing happens when that context or
        // the current track is missing, and isPlaying is not consulted.
        Context context = PlaybackManager.context;
        if (context != null) {
            SearchResult currentTrack = PlaybackManager.getCurrentTrack();
            if (currentTrack != null) {
                int flags = MusicPlaybackService.DEFAULT_FLAGS;
                android.support.v4.media.session.b_2.Y(context, currentTrack.title, currentTrack.artist);
            }
        }
    }

    @Override // j0.K_2
    public final void b(int state) {
        // States follow the ExoPlayer numbering: 1 idle, 2 buffering, 3 ready, 4 ended. Only
        // buffering reports true to the listener; the other three report false.
        if (state != 1) {
            if (state != 2) {
                if (state != 3) {
                    if (state == 4) {
                        h3.l listener = PlaybackManager.stateListener;
                        if (listener != null) {
                            listener.b(Boolean.FALSE);
                        }
                        boolean continuous = PlaybackManager.autoAdvance;
                        E_2 audioPlayer = this.player;
                        audioPlayer.f0();
                        Log.i("PlaybackManager", "Track finalizado. isContinuous=" + continuous + ", repeatMode=" + audioPlayer.G);
                        audioPlayer.f0();
                        // With the value logged as repeatMode equal to 1, the method returns
                        // before auto-advance is considered.
                        if (audioPlayer.G == 1) {
                            audioPlayer.j(5, 0L);
                            audioPlayer.h();
                            return;
                        }
                        // Advancing needs autoAdvance and more than one playlist entry, so a
                        // one-item playlist simply ends.
                        if (PlaybackManager.autoAdvance && PlaybackManager.playlist.size() > 1) {
                            PlaybackManager.next();
                            return;
                        }
                        return;
                    }
                    return;
                }
                h3.l readyListener = PlaybackManager.stateListener;
                if (readyListener != null) {
                    readyListener.b(Boolean.FALSE);
                }
                E_2 currentPlayer = PlaybackManager.player;
                int sessionId = 0;
                if (currentPlayer != null) {
                    currentPlayer.f0();
                    sessionId = (Integer) currentPlayer.F.j();
                }
                // 0 means no id was obtained, for example when there is no player, so it is not
                // passed on.
                if (sessionId != 0) {
                    V1.f_2.v(this.context, sessionId);
                    return;
                }
                return;
            }
            h3.l bufferingListener = PlaybackManager.stateListener;
            if (bufferingListener != null) {
                bufferingListener.b(Boolean.TRUE);
                return;
            }
            return;
        }
        h3.l idleListener = PlaybackManager.stateListener;
        if (idleListener != null) {
            idleListener.b(Boolean.FALSE);
        }
    }

    @Override // j0.K_2
    public final void s(G_2 error) {
        Intrinsics.checkNotNullParameter(error, "error");
        h3.l listener = PlaybackManager.stateListener;
        if (listener != null) {
            listener.b(Boolean.FALSE);
        }
        Log.e("PlaybackManager", "Error en ExoPlayer: " + error.a() + " - " + error.getMessage(), error);
        SearchResult currentTrack = PlaybackManager.getCurrentTrack();
        if (currentTrack != null) {
            String streamUrl = currentTrack.videoUrl;
            // An empty videoUrl falls back to audioUrl for the retry decision.
            if (streamUrl.length() == 0) {
                streamUrl = currentTrack.audioUrl;
            }
            // Solo se reintenta una vez por pista y nunca con archivos locales
            if (!o_2.X(streamUrl, "/") && !streamUrl.startsWith("file://")) {
                int pending = PlaybackManager.pendingIndex;
                int current = PlaybackManager.currentIndex;
                // pendingIndex is set to currentIndex before retrying. A second error on the same
                // index therefore skips this branch and falls through to the auto-advance check.
                if (pending != current) {
                    PlaybackManager.pendingIndex = current;
                    VideoStreamsBundle videoStreamsBundle = PlaybackManager.currentStream;
                    String progressiveUrl = null;
                    if (videoStreamsBundle != null) {
                        // The first progressive format wins. progressiveUrl stays null when there
                        // is no bundle or no progressive format, and the retry is launched anyway.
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
                    // The position is read here and handed to PlayBackupStream, so the retry knows
                    // where playback was.
                    long position = PlaybackManager.getPosition();
                    Log.w("PlaybackManager", "Stream fall\u00f3; reintentando con el progresivo 360p: " + currentTrack.title);
                    a0_2 job = PlaybackManager.loadJob;
                    if (job != null) {
                        job.b(null);
                    }
                    h3.l retryListener = PlaybackManager.stateListener;
                    if (retryListener != null) {
                        // The listener reports true while the backup stream loads.
                        retryListener.b(Boolean.TRUE);
                    }
                    PlaybackManager.loadJob = v_2.j(PlaybackManager.scope, null, new PlayBackupStream(progressiveUrl, currentTrack, position, videoId, null), 3);
                    return;
                }
            }
        }
        // Reached only when no retry was launched: no current track, a local URL, or a retry
        // already used for this index.
        if (PlaybackManager.autoAdvance && PlaybackManager.playlist.size() > 1) {
            v_2.j(PlaybackManager.scope, null, new DelayedReset(2, null), 3);
        }
    }
}
