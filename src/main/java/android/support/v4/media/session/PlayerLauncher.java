package android.support.v4.media.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.List;

import app.model.SearchResult;
import app.playback.PlaybackManager;
import app.recording.MixerHolder;

import com.lorvevik.app.player.MusicPlaybackService;
import com.lorvevik.app.ui.activities.PlayerActivity;

/**
 * Entry points into the main player used across the app: openPlayer opens the player on a queue,
 * updateNotification starts or refreshes the playback notification.
 */
public final class PlayerLauncher {
    private PlayerLauncher() {
    }

    /**
     * Makes items the queue, starts the entry at index and opens PlayerActivity. An empty list
     * keeps the current queue and only opens the screen.
     */
    public static void openPlayer(Context context, List<? extends SearchResult> items, int index) {
        if (!items.isEmpty()) {
            // The list is copied first: callers may pass PlaybackManager.playlist itself.
            List<SearchResult> queue = new java.util.ArrayList<>(items);
            PlaybackManager.playlist.clear();
            PlaybackManager.playlist.addAll(queue);
            PlaybackManager.currentIndex = Math.max(0, Math.min(index, queue.size() - 1));
            // The stem mixer and the main player never play at the same time.
            MixerHolder.INSTANCE.release();
            // Without a player yet, PlaybackManager.initialize (PlayerActivity.onCreate) starts the
            // queued entry as soon as the player exists.
            if (PlaybackManager.player != null) {
                PlaybackManager.playCurrent();
            }
        }
        Intent intent = new Intent(context, PlayerActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Starts MusicPlaybackService, or makes it rebuild its notification, for the given track. */
    public static void updateNotification(Context context, String title, String artist) {
        Intent intent = new Intent(context, MusicPlaybackService.class)
                .putExtra("title", title)
                .putExtra("artist", artist);
        try {
            ContextCompat.startForegroundService(context, intent);
        } catch (RuntimeException e) {
            // Android 12+ refuses a foreground start while the app is in the background.
            Log.w("MusicPlaybackService", "No se pudo actualizar la notificación", e);
        }
    }
}
