package app.playback2

import app.account.AccountRepository
import app.account.ErrorResult
import app.account.LoadSessionTask
import app.playback.PlaybackManager
import com.lorvevik.app.ui.activities.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// PendingItemHandler.kt — loads the session and logs out on a known error
suspend fun handlePendingItem(activity: MainActivity) {
    val result = withContext(Dispatchers.IO) { LoadSessionTask(activity).invoke() }
    if (result is ErrorResult) {
        val error = AccountRepository.knownErrors
        // Only codes in knownErrors log out; success and other errors leave the session as it is.
        if (error.contains(result.code)) {
            AccountRepository.logout(activity)
            PlaybackManager.pause()
            // Playback is paused before redirecting so it stops once the session is gone.
            activity.redirectToAuth(AccountRepository.errorMessage(result.code))
        }
    }
}

/**
 * The same check for a caller that redirects by itself (MainActivity.onResume): on a known error
 * the session is closed and playback paused, and the message for the sign-in screen is returned;
 * null while the session stands.
 */
internal suspend fun AccountRepository.validateSession(activity: MainActivity): String? {
    val result = withContext(Dispatchers.IO) { LoadSessionTask(activity).invoke() }
    if (result !is ErrorResult || result.code !in knownErrors) return null
    logout(activity)
    PlaybackManager.pause()
    return errorMessage(result.code)
}
