/*
 * Hosts the main screen once a session exists: onCreate checks the session, inflates the layout,
 * starts background refresh and update checks, requests version-dependent permissions, and wires
 * the bottom navigation to four fragments kept as fields. The mini player bar reads shared state
 * from MixerHolder and PlaybackManager, and an open mixer takes priority over the queue in both
 * the click handlers and updatePlayerUi. A one-second loop on activityScope keeps the bar current
 * until onDestroy cancels that scope. onResume starts a session validation that onPause cancels
 * and that sends the user to AuthActivity when it returns a reason.
 */
package com.lorvevik.app.ui.activities

import app.account.AccountRepository
import app.playback.refreshPeriodically
import android.Manifest
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.lorvevik.app.R
import com.lorvevik.app.databinding.ActivityMainBinding
import download.DownloadManager
import app.ui.fragments.ConversionFragment
import app.ui.fragments.DownloadsFragment
import app.ui.fragments.LibraryFragment
import app.ui.fragments.SearchFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.recording.MixerHolder
import app.playback.PlaybackManager
import updates.UpdateChecker
import app.playback.validateSession
import com.lorvevik.app.separar.SeparadorActivity

/**
 * Pantalla principal: barra de navegación inferior (Buscar, Descargas, Convertir, Biblioteca),
 * un contenedor donde se carga el fragmento de cada sección y la mini-barra del reproductor.
 */
class MainActivity : AppCompatActivity() {

    // Alcance de la actividad en el hilo principal.
    val activityScope = CoroutineScope(Dispatchers.Main)

    /**
     * The four fragments are created once per activity and reused, so switching tabs puts the same
     * instance back into the container instead of a fresh one.
     */
    private val searchFragment = SearchFragment()
    private val downloadsFragment = DownloadsFragment()
    private val conversionFragment = ConversionFragment()
    private val libraryFragment = LibraryFragment()

    // Los mensajes del administrador se muestran una sola vez por actividad.
    @JvmField var adminMessagesShown        = false

    // Trabajo lanzado al crear la actividad (se cancela en onDestroy) y el de
    // primer plano (se cancela en onPause).
    private var      startupJob: Job?     = null
    private var      refreshJob: Job?  = null
    private lateinit var binding: ActivityMainBinding

    /**
     * Fetches messages on the IO dispatcher and shows them all in one non-cancelable dialog. The
     * flag is set before the dialog opens, so a second call made meanwhile returns early.
     * isFinishing is checked again after the fetch because the activity may have begun finishing
     * while it ran.
     */
    suspend fun checkAdminMessages() {
        if (adminMessagesShown || isFinishing) return
        val messages = withContext(Dispatchers.IO) { AccountRepository.fetchAdminMessages(this@MainActivity) }
        if (messages.isEmpty() || isFinishing) return
        adminMessagesShown = true

        // Messages are joined with a dash divider between blank lines, so three messages give two
        // dividers and the title reads "3 mensajes del administrador".
        val text = messages.joinToString("\n\n\u2014 \u2014 \u2014\n\n") { it.text }
        MaterialAlertDialogBuilder(this)
            .setTitle(if (messages.size == 1) "Mensaje del administrador" else "${messages.size} mensajes del administrador")
            .setMessage(text)
            .setCancelable(false)
            // The only way out is this button; closing the dialog marks the messages seen, and
            // the flag is cleared so a later check can show newer ones.
            .setPositiveButton("Entendido") { _, _ -> adminMessagesShown = false }
            .setOnDismissListener { AccountRepository.markAdminMessagesSeen(this@MainActivity, messages) }
            .show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Sin sesión, no hay app: se va al login.
        if (!AccountRepository.hasSession(this)) { redirectToAuth(null); return }

        // The binding is initialized only after the session check, and every later use of binding
        // sits past that early return.
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Runs on activityScope, so it ends when onDestroy cancels that scope.
        activityScope.launch { refreshPeriodically(this@MainActivity) }

        // The update check runs only on a first creation, not after a recreation such as rotation,
        // and it is tied to lifecycleScope rather than activityScope.
        if (savedInstanceState == null) {
            lifecycleScope.launch {
                UpdateChecker.checkForUpdates(this@MainActivity, false)
            }
        }

        // Permisos según la versión de Android: notificaciones desde la 13,
        // escritura en almacenamiento externo hasta la 9 y lectura hasta la 10.
        val permisos = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) listOf(Manifest.permission.POST_NOTIFICATIONS) else emptyList()) +
            (if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE) else emptyList()) +
            (if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) listOf(Manifest.permission.READ_EXTERNAL_STORAGE) else emptyList())
        // Only permissions not yet granted are requested. On Android 13 the list holds just
        // POST_NOTIFICATIONS, and on Android 9 it holds both storage permissions.
        val noConcedidos = permisos
            .filter { checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
        if (noConcedidos.isNotEmpty()) {
            requestPermissions(noConcedidos.toTypedArray(), 101)
        }

        // Playback is initialized and stuck downloads are recovered before any tab or player
        // button can reach them.
        PlaybackManager.initialize(this)
        DownloadManager.recoverStuck(this)

        // Cada pestaña carga su fragmento en el contenedor.
        binding.bottomNav.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_search -> replaceFragment(searchFragment)
                R.id.nav_downloads -> replaceFragment(downloadsFragment)
                R.id.nav_convert -> replaceFragment(conversionFragment)
                R.id.nav_library -> replaceFragment(libraryFragment)
            }
            // Returning true marks the tapped item as selected.
            true
        }

        binding.playerBar.btnPlayPause.setOnTouchListener(ScaleAnimator())
        binding.playerBar.btnNext.setOnTouchListener(ScaleAnimator())
        binding.playerBar.btnPrev.setOnTouchListener(ScaleAnimator())
        // Play/pause goes to the mixer when one is open and to the queue otherwise, and the bar
        // refreshes at once instead of waiting for the next tick.
        binding.playerBar.btnPlayPause.setOnClickListener {
            val mixer = MixerHolder.mixerState
            if (mixer != null) mixer.togglePlayPause() else PlaybackManager.togglePlayPause()
            updatePlayerUi()
        }
        binding.playerBar.btnNext.setOnClickListener {
            // En modo mezcla este botón cierra la mezcla.
            if (MixerHolder.mixerState != null) {
                MixerHolder.INSTANCE.release()
                updatePlayerUi()
                return@setOnClickListener
            }
            // Index bounds are left to playAt: at the last track this passes currentIndex + 1, and
            // at the first track btnPrev passes -1.
            PlaybackManager.playAt(PlaybackManager.currentIndex + 1)
        }
        binding.playerBar.btnPrev.setOnClickListener { PlaybackManager.playAt(PlaybackManager.currentIndex - 1) }
        // Tapping the bar opens the separation screen with the mixer's key and title while a mix
        // is open, and the full player otherwise.
        binding.playerBar.root.setOnClickListener {
            if (MixerHolder.mixerState != null) {
                startActivity(Intent(this, SeparadorActivity::class.java)
                    .putExtra("id", MixerHolder.currentKey).putExtra("titulo", MixerHolder.currentTitle))
            } else {
                startActivity(Intent(this, PlayerActivity::class.java))
            }
        }

        // Selecting nav_search fires the listener above, which loads the search fragment. After a
        // recreation the fragment manager restores the earlier fragment instead.
        if (savedInstanceState == null) {
            binding.bottomNav.selectedItemId = R.id.nav_search
        }
        // Test actions are handled here for the launching intent and in onNewIntent for later
        // ones.
        handleTestIntent(intent)

        // Polls once per second so that position, play state and mixer changes made elsewhere show
        // up in the bar. The loop has no exit and ends only through cancellation.
        startupJob = activityScope.launch {
            while (true) {
                updatePlayerUi()
                delay(1000)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        startupJob?.cancel()
        // Cancelling activityScope also stops refreshPeriodically and any running test action,
        // since they share this scope.
        activityScope.cancel()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent() in step with the newest intent.
        setIntent(intent)
        handleTestIntent(intent)
    }

    override fun onPause() {
        super.onPause()
        refreshJob?.cancel()
    }

    override fun onResume() {
        super.onResume()
        // With no session, onCreate has already redirected and finished, so no validation is
        // started.
        if (!AccountRepository.hasSession(this)) return
        // Any earlier validation is cancelled first, so only one runs at a time. A non-null reason
        // from validateSession is handed to the login screen.
        refreshJob?.cancel()
        refreshJob = activityScope.launch {
            val motivo = AccountRepository.validateSession(this@MainActivity)
            if (motivo != null) redirectToAuth(motivo)
        }
    }

    /**
     * Hook de pruebas internas: en compilaciones depurables, si el intent trae
     * "test_action", ejecuta esa acción en segundo plano.
     */
    fun handleTestIntent(intent: Intent?) {
        if (intent == null) return
        // Returns unless the build is debuggable, so release builds ignore the extra.
        if ((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) == 0) return
        val action = intent.getStringExtra("test_action") ?: return
        Log.i("lorveVik_Test", "Executing test_action: $action")
        // Runs on activityScope with the IO dispatcher, so it is cancelled along with the
        // activity.
        activityScope.launch(Dispatchers.IO) { TestActionRunner.run(this@MainActivity, action, intent) }
    }

    fun redirectToAuth(mensaje: String?) {
        // NEW_TASK with CLEAR_TASK clears this task, so back cannot return here. The reason is put
        // in the "mensaje" extra only when one is given.
        startActivity(Intent(this, AuthActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            .also { if (mensaje != null) it.putExtra("mensaje", mensaje) })
        finish()
    }

    fun replaceFragment(fragment: Fragment) {
        // No back stack entry is added, so back does not step through the tabs.
        supportFragmentManager.beginTransaction()
            .replace(R.id.modo_inline, fragment)
            .commit()
    }

    /**
     * Refresca la mini-barra del reproductor: la mezcla de pistas separadas si hay una
     * abierta; si no, la canción actual de la cola.
     */
    fun updatePlayerUi() {
        val mixer = MixerHolder.mixerState
        if (mixer != null) {
            // Modo mezcla: la barra muestra la mezcla en vez de la canción de la cola.
            binding.playerBar.apply {
                root.visibility = View.VISIBLE
                titleView.text = MixerHolder.currentTitle
                artistView.text = "Pistas separadas · toca para volver al mezclador"
                coverView.setImageResource(R.drawable.icon_mixer_tracks)
                // In mix mode the previous button is hidden and next becomes a close button. The
                // queue branch below restores both on every call.
                btnPrev.visibility = View.GONE
                btnNext.setImageResource(R.drawable.icon_close_icon)
                btnNext.contentDescription = "Cerrar la mezcla"
                btnPlayPause.setImageResource(
                    if (mixer.isPlaying()) R.drawable.icon_pause_toolbar else R.drawable.icon_toolbar_play
                )
                // A negative duration is clamped to 0, and the progress bar stays unchanged until
                // a positive duration is known. For example, a 180000 ms mix sets max to 180000.
                val total = mixer.primaryPlayer().duration.coerceAtLeast(0L).toInt()
                if (total > 0) { progressBar.max = total; progressBar.progress = mixer.getPosition().toInt() }
            }
            return
        }
        binding.playerBar.btnPrev.visibility = View.VISIBLE
        binding.playerBar.btnNext.setImageResource(R.drawable.ic_skip_next)
        binding.playerBar.btnNext.contentDescription = "Siguiente"

        val playlist = PlaybackManager.playlist
        if (playlist.isEmpty()) {
            binding.playerBar.root.visibility = View.GONE
            return
        }
        binding.playerBar.root.visibility = View.VISIBLE

        // An out-of-range index leaves the title and cover as they were, while the bar stays
        // visible.
        val track = playlist.getOrNull(PlaybackManager.currentIndex) ?: return

        binding.playerBar.titleView.text  = track.title
        binding.playerBar.artistView.text = track.artist

        // A remote cover loads through Glide, cropped to a circle, with the foreground icon as
        // placeholder. An empty URL shows that icon directly.
        if (track.thumbUrl.isNotEmpty()) {
            Glide.with(this).load(track.thumbUrl).circleCrop()
                .placeholder(R.drawable.ic_foreground).into(binding.playerBar.coverView)
        } else {
            binding.playerBar.coverView.setImageResource(R.drawable.ic_foreground)
        }

        binding.playerBar.btnPlayPause.setImageResource(
            if (PlaybackManager.isPlaying()) R.drawable.icon_pause_toolbar else R.drawable.icon_toolbar_play
        )

        val pos   = PlaybackManager.getPosition().toInt()
        // Duration falls back to 0 when there is no player, which skips the progress update.
        val total = (PlaybackManager.player?.duration ?: 0L).coerceAtLeast(0L).toInt()
        if (total > 0) {
            binding.playerBar.progressBar.max = total
            binding.playerBar.progressBar.progress = pos
        }
    }

    companion object {
        /** The tab the screen opens on: 0, Buscar (onCreate selects R.id.nav_search). */
        const val defaultTab = 0

        /** checkAdminMessages of activity, in the static form PeriodicRefresher calls. */
        suspend fun checkAdminMessages(activity: MainActivity) = activity.checkAdminMessages()
    }
}
