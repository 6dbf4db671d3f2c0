/*
 * Handles clicks on the sign-in and sign-up screen, with the action number fixed per button.
 * Actions 0 and 1 switch the screen between sign-up and sign-in mode. Any other value reads every
 * form field, validates them in a fixed order and reports only the first failure. When all checks
 * pass, it puts the screen into loading state and launches the submit coroutine in the activity's
 * lifecycle scope.
 */
package app.playback;

import account.AccountService;

import android.view.View;

import androidx.lifecycle.LifecycleOwnerKt;

import com.lorvevik.app.ui.activities.AuthActivity;

import com.lorvevik.app.databinding.ActivityAuthBinding;

import java.util.Locale;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class AuthClickListener implements View.OnClickListener {
    public final AuthActivity activity;
    /**
     * 0 selects sign-up mode, 1 selects sign-in mode, and any other value submits the form.
     */
    public final int action;

    public AuthClickListener(AuthActivity authActivity, int action) {
        this.action = action;
        this.activity = authActivity;
    }

    @Override
    public final void onClick(View view) {
        AuthActivity authActivity = this.activity;
        switch (this.action) {
            case 0:
                authActivity.setSignUpMode(true);
                return;
            case 1:
                authActivity.setSignUpMode(false);
                return;
            default:
                // binding is a late-initialized property, so reading it before it is set throws
                // instead of going on with null; the same check repeats before each field read.
                ActivityAuthBinding binding = authActivity.binding;
                String error = null;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                String name = StringsKt.trim(binding.nameInput.getText().toString()).toString();
                ActivityAuthBinding binding2 = authActivity.binding;
                if (binding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // Username, name and email pass through trim, but password and confirmation are read
                // as typed.
                String rawUsername = StringsKt.trim(binding2.usernameInput.getText().toString()).toString();
                Locale locale = Locale.ROOT;
                String username = rawUsername.toLowerCase(locale);
                Intrinsics.checkNotNullExpressionValue(username, "toLowerCase(...)");
                ActivityAuthBinding binding3 = authActivity.binding;
                if (binding3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                String email = StringsKt.trim(binding3.emailInput.getText().toString()).toString();
                ActivityAuthBinding binding4 = authActivity.binding;
                if (binding4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                String password = binding4.passwordInput.getText().toString();
                ActivityAuthBinding binding5 = authActivity.binding;
                if (binding5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                String confirmation = binding5.confirmPasswordInput.getText().toString();
                // Order of checks: name of at least 2 characters (sign-up only), username matching
                // USERNAME_PATTERN, password of at least 6 characters, then confirmation equal to
                // password (sign-up only). In sign-in mode a one-letter or empty name passes.
                if (authActivity.signUpMode && name.length() < 2) {
                    error = AccountService.getMessage("nombre_no_valido");
                } else {
                    Regex usernamePattern3 = AuthActivity.USERNAME_PATTERN;
                    if (!usernamePattern3.matches(username)) {
                        error = AccountService.getMessage("usuario_no_valido");
                    } else if (password.length() < 6) {
                        error = AccountService.getMessage("clave_no_valida");
                    } else if (authActivity.signUpMode && !password.equals(confirmation)) {
                        error = "Las contraseñas no coinciden.";
                    }
                }
                if (error != null) {
                    authActivity.showError(error);
                    return;
                } else {
                    // Loading is switched on before the coroutine starts; nothing in this listener
                    // switches it back.
                    authActivity.setLoading(true);
                    // The lambda captures the trimmed, lowercased values; the confirmation is not
                    // passed, and the email goes through with no check here.
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(authActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                            (scope, continuation) -> AuthSubmitKt.submitAuth(authActivity, name, username, email, password, continuation));
                    return;
                }
        }
    }
}
