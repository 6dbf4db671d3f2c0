package app.playback2

import android.content.Intent
import app.account.AccountRepository
import app.account.AccountResult
import com.lorvevik.app.ui.activities.AuthActivity
import com.lorvevik.app.ui.activities.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun AuthActivity.submitAuth(
    username: String,
    email: String,
    password: String,
    code: String,
) {
    val result = withContext(Dispatchers.IO) {
        // signUpMode picks registration or email-code verification; both send the code.
        if (signUpMode) AccountRepository.register(this@submitAuth, username, email, password, code)
        else AccountRepository.verifyEmailCode(this@submitAuth, email, code)
    }
    // Loading stops before either outcome is handled.
    setLoading(false)
    when (result) {
        is AccountResult.Success -> {
            // Clearing the task keeps the auth screen off the back stack.
            startActivity(Intent(this@submitAuth, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            finish()
        }
        is AccountResult.Error -> showError(AccountRepository.errorMessage(result.message))
    }
}
