/*
 * Runs sign-in or registration off the main thread, then either opens the main screen or shows the
 * mapped error message.
 */
package app.playback

import android.content.Intent
import app.account.AccountRepository
import app.account.AccountResult
import app.account.message
import com.lorvevik.app.ui.activities.AuthActivity
import com.lorvevik.app.ui.activities.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun AuthActivity.submitAuth(
    name: String,
    username: String,
    email: String,
    password: String,
) {
    val result = withContext(Dispatchers.IO) {
        // signUpMode picks registration (name, user, email and password) or sign-in.
        if (signUpMode) AccountRepository.register(this@submitAuth, name, username, email, password)
        else AccountRepository.login(this@submitAuth, username, password)
    }
    // Loading is switched off before the branch, so both success and error clear it.
    setLoading(false)
    when (result) {
        is AccountResult.Success -> {
            // NEW_TASK with CLEAR_TASK drops the existing task, so pressing back on the main
            // screen does not return to this auth screen.
            startActivity(Intent(this@submitAuth, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            // Finishing here also closes this activity in case it outlives the cleared task.
            finish()
        }
        is AccountResult.Error -> showError(AccountRepository.errorMessage(result.message))
    }
}
