package app.playback

import app.account.AccountRepository
import app.account.ErrorResult
import app.account.LoadSessionTask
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
 * handlePendingItem under the name MainActivity.onResume calls it by. It closes the session and
 * opens the sign-in screen by itself, so no message is left for the caller.
 */
internal suspend fun AccountRepository.validateSession(activity: MainActivity): String? {
    handlePendingItem(activity)
    return null
}
