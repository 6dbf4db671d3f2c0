package com.lorvevik.app.separar

import android.Manifest
import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.lorvevik.app.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import app.recording.ErrorResult as ErrorApi
import app.recording.Listo
import app.recording.SeparadorClient
import app.recording.SongLibrary

/**
 * Espera en segundo plano a que termine una separación en el servidor
 * y avisa con una notificación.
 */
class EsperaSeparacion(ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params) {

    override suspend fun doWork(): Result {
        // Without an id there is nothing to poll; fail without retrying.
        val id = inputData.getString("id") ?: return Result.failure()
        val titulo = inputData.getString("titulo") ?: ""
        // ~9 min: 36 intentos cada 15 s.
        repeat(36) {
            when (val status = withContext(Dispatchers.IO) { SeparadorClient.fetchStatus(applicationContext, id) }) {
                is Listo -> return notifyReady(id, titulo)
                is ErrorApi -> {
                    // Sin red: se reintenta más tarde. Cualquier otro error es
                    // definitivo y se avisa al usuario.
                    if (status.code == "sin_red") return Result.retry()
                    showNotification(
                        id, titulo,
                        "No se pudo separar «$titulo».",
                        SeparadorClient.errorMessage(status.code),
                        withIntent = false
                    )
                    // failure() ends the work for good, unlike retry().
                    return Result.failure()
                }
                else -> delay(15_000)
            }
        }
        // Tiempo agotado: WorkManager reintenta con backoff.
        return Result.retry()
    }

    suspend fun notifyReady(id: String, titulo: String): Result {
        val seis = inputData.getBoolean("seis", false)
        when (val result = SeparadorClient.separate(applicationContext, id, seis) {}) {
            is ErrorApi ->
                return if (result.code == "sin_red") Result.retry() else Result.failure()
            else -> {}
        }
        // Guarda los metadatos de la canción.
        SongLibrary.updateTitle(applicationContext, id, titulo)
        // The results of these two calls are not checked, so if they fail the work still succeeds.
        SeparadorClient.fetchAnalysis(applicationContext, id)
        SeparadorClient.fetchLyrics(applicationContext, id)
        // Si la canción está abierta en el reproductor, el usuario ya está encima.
        val isOpen = currentTrackId == id
        // currentTrackId is written from another thread, hence @Volatile.
        if (!isOpen) {
            showNotification(
                id, titulo,
                "«$titulo» está lista para ensayar",
                "Pistas, acordes y letra en Mis pistas.",
                withIntent = true
            )
        }
        return Result.success()
    }

    @SuppressLint("MissingPermission")
    fun showNotification(id: String, titulo: String, title: String, text: String, withIntent: Boolean) {
        // On Android 13+ without the permission the notice is silently dropped; the work result is
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            applicationContext.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED
        ) return
        val manager = applicationContext.getSystemService(NotificationManager::class.java) ?: return
        // Re-creating a channel with an existing id does not duplicate it, so doing it on every
        // notice is harmless.
        manager.createNotificationChannel(
            NotificationChannel("separaciones", "Separación de pistas", NotificationManager.IMPORTANCE_DEFAULT)
        )
        val builder = NotificationCompat.Builder(applicationContext, "separaciones")
            .setSmallIcon(R.drawable.ic_notify)
            .setContentTitle(title)
            .setContentText(text)
            .setAutoCancel(true)
        if (withIntent) {
            val nueva = SeparadorActivity.buildNewSongIntent(applicationContext, id, titulo)
            // The same hash is the request code, giving each song its own PendingIntent.
            // FLAG_UPDATE_CURRENT replaces the extras of an existing one with this intent's.
            builder.setContentIntent(
                PendingIntent.getActivity(
                    applicationContext, id.hashCode(), nueva,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            )
        }
        // The song id's hash is the notification id, so a later notice for the same song replaces
        // the earlier one instead of stacking.
        NotificationManagerCompat.from(applicationContext).notify(id.hashCode(), builder.build())
    }

    companion object {
        /**
         * Track id de la canción que el usuario está viendo ahora en el
         * reproductor (null si no hay player abierto). Para suprimir su
         * notificación "Lista para ensayar" (ya está delante).
         */
        @JvmField
        @Volatile
        var currentTrackId: String? = null
    }
}
