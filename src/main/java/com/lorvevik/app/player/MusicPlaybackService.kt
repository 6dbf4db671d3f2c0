/*
 * Runs a foreground service whose media-style notification mirrors and controls the shared
 * PlaybackManager. Each start command applies its action to PlaybackManager first, then rebuilds
 * the notification from the track and play state that result, and the notification buttons send
 * their actions back to this same service. Only the stop action ends the service.
 */
package com.lorvevik.app.player

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.media.app.NotificationCompat.MediaStyle
import app.playback.PlaybackManager
import com.lorvevik.app.R
import com.lorvevik.app.ui.activities.PlayerActivity

class MusicPlaybackService : Service() {

    /**
     * Returning null means no client can bind, so the service is driven only through start
     * intents.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        val channel = NotificationChannel(
            "lorvevik_playback_channel",
            "Reproductor ACUAFY",
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = "Controles de reproducción en segundo plano"
            setShowBadge(false)
        }
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(channel)
    }

    /**
     * When the system restarts a sticky service the intent can be null; the when then matches
     * nothing and the notification is simply rebuilt from the player state.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            "com.lorvevik.app.ACTION_PLAY" -> PlaybackManager.resume()
            "com.lorvevik.app.ACTION_PAUSE" -> PlaybackManager.pause()
            "com.lorvevik.app.ACTION_NEXT" -> PlaybackManager.next()
            "com.lorvevik.app.ACTION_PREV" -> PlaybackManager.previous()
            "com.lorvevik.app.ACTION_STOP" -> {
                // Returning early skips rebuilding the notification that stopForeground just
                // removed, and NOT_STICKY keeps the system from recreating the service.
                PlaybackManager.pause()
                stopForeground(true)
                stopSelf()
                return START_NOT_STICKY
            }
        }

        val track = PlaybackManager.getCurrentTrack()
        // Each text prefers the live track, then the extra on the starting intent, then a fixed
        // default; for example, no track and no "title" extra gives the default title.
        val title = track?.title ?: intent?.getStringExtra("title") ?: "ACUAFY"
        val artist = track?.artist ?: intent?.getStringExtra("artist") ?: "Reproduciendo"
        val isPlaying = PlaybackManager.isPlaying()

        val openIntent = Intent(this, PlayerActivity::class.java).apply {
            this.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        val openPendingIntent = PendingIntent.getActivity(
            this, 0, openIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // Only one of play or pause is shown, chosen from the state read after the action ran, so
        // tapping pause shows play on the rebuilt notification. Both use request code 1, while
        // next and previous use 2 and 3 to keep their PendingIntents apart.
        val playPauseAction = if (isPlaying) {
            val pauseIntent = Intent(this, MusicPlaybackService::class.java).apply { action = "com.lorvevik.app.ACTION_PAUSE" }
            val pausePendingIntent = PendingIntent.getService(this, 1, pauseIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            NotificationCompat.Action(R.drawable.ic_pause, "Pausar", pausePendingIntent)
        } else {
            val playIntent = Intent(this, MusicPlaybackService::class.java).apply { action = "com.lorvevik.app.ACTION_PLAY" }
            val playPendingIntent = PendingIntent.getService(this, 1, playIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            NotificationCompat.Action(R.drawable.ic_play, "Reproducir", playPendingIntent)
        }

        val nextIntent = Intent(this, MusicPlaybackService::class.java).apply { action = "com.lorvevik.app.ACTION_NEXT" }
        val nextPendingIntent = PendingIntent.getService(this, 2, nextIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        val nextAction = NotificationCompat.Action(R.drawable.ic_next, "Siguiente", nextPendingIntent)

        val prevIntent = Intent(this, MusicPlaybackService::class.java).apply { action = "com.lorvevik.app.ACTION_PREV" }
        val prevPendingIntent = PendingIntent.getService(this, 3, prevIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        val prevAction = NotificationCompat.Action(R.drawable.ic_prev, "Anterior", prevPendingIntent)

        // Compact view indices 0, 1 and 2 follow the addAction order: previous, play/pause, next.
        val builder = NotificationCompat.Builder(this, "lorvevik_playback_channel")
            .setSmallIcon(R.drawable.ic_live_music)
            .setContentTitle(title)
            .setContentText(artist)
            .setContentIntent(openPendingIntent)
            .addAction(prevAction)
            .addAction(playPauseAction)
            .addAction(nextAction)
            .setStyle(MediaStyle().setShowActionsInCompactView(0, 1, 2))
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

        val notification = builder.build()
        // The notification is marked ongoing while playing and the flag is cleared while paused.
        if (isPlaying) {
            notification.flags = notification.flags or Notification.FLAG_ONGOING_EVENT
        } else {
            notification.flags = notification.flags and Notification.FLAG_ONGOING_EVENT.inv()
        }

        // Each non-stop command calls startForeground again with the same id, which replaces the
        // notification instead of adding another.
        startForeground(NOTIF_ID, notification)
        return START_STICKY
    }

    companion object {
        private const val NOTIF_ID = 2001
    }
}
