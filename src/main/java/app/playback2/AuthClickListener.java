package app.playback2;

import account.AccountService;

import android.view.View;

import androidx.lifecycle.U_2;

import com.lorvevik.app.ui.activities.AuthActivity;

import databinding.ActivityAuthBinding;

import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * One listener for three buttons: action 0 switches to sign-up, 1 switches to sign-in, and any
 * other value validates the form and submits it.
 */
public final class AuthClickListener implements View.OnClickListener {
    public final AuthActivity activity;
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
                F3.e_2 usernamePattern = AuthActivity.USERNAME_PATTERN;
                authActivity.setSignUpMode(true);
                return;
            case 1:
                F3.e_2 usernamePattern2 = AuthActivity.USERNAME_PATTERN;
                authActivity.setSignUpMode(false);
                return;
            default:
                ActivityAuthBinding binding = authActivity.binding;
                String error = null;
                if (binding == null) {
                    y3.g_2.g("binding");
                    throw null;
                }
                String name = F3.g_2.o0(binding.nameInput.getText().toString()).toString();
                ActivityAuthBinding binding2 = authActivity.binding;
                if (binding2 == null) {
                    y3.g_2.g("binding");
                    throw null;
                }
                // Username, name and email pass through o0, but password and confirmation are read
                // as typed.
                String rawUsername = F3.g_2.o0(binding2.usernameInput.getText().toString()).toString();
                Locale locale = Locale.ROOT;
                // Locale.ROOT keeps lowercasing independent of the device language, for example
                // the Turkish dotless i.
                String username = rawUsername.toLowerCase(locale);
                y3.g_2.d(username, "toLowerCase(...)");
                ActivityAuthBinding binding3 = authActivity.binding;
                if (binding3 == null) {
                    y3.g_2.g("binding");
                    throw null;
                }
                // Email is read but not checked here in either mode.
                String email = F3.g_2.o0(binding3.emailInput.getText().toString()).toString();
                ActivityAuthBinding binding4 = authActivity.binding;
                if (binding4 == null) {
                    y3.g_2.g("binding");
                    throw null;
                }
                String password = binding4.passwordInput.getText().toString();
                ActivityAuthBinding binding5 = authActivity.binding;
                if (binding5 == null) {
                    y3.g_2.g("binding");
                    throw null;
                }
                String confirmation = binding5.confirmPasswordInput.getText().toString();
                // Checks run in this order, and only the first failure is shown: name of at least
                // 2 chars (sign-up only), username pattern, password of at least 6 chars, then
                // matching confirmation (sign-up only).
                if (authActivity.signUpMode && name.length() < 2) {
                    Set keys = AccountService.keys;
                    error = AccountService.getMessage("nombre_no_valido");
                } else {
                    F3.e_2 usernamePattern3 = AuthActivity.USERNAME_PATTERN;
                    usernamePattern3.getClass();
                    if (!((Pattern) usernamePattern3.o).matcher(username).matches()) {
                        Set keys = AccountService.keys;
                        error = AccountService.getMessage("usuario_no_valido");
                    } else if (password.length() < 6) {
                        Set keys = AccountService.keys;
                        error = AccountService.getMessage("clave_no_valida");
                    } else if (authActivity.signUpMode && !password.equals(confirmation)) {
                        error = "Las contraseñas no coinciden.";
                    }
                }
                if (error != null) {
                    authActivity.showError(error);
                    return;
                } else {
                    // Loading is shown before AuthSubmit starts. On a validation error it is never
                    // set.
                    authActivity.setLoading(true);
                    G3.v_2.j(U_2.e(authActivity), null, new AuthSubmit(authActivity, name, username, email, password, null), 3);
                    return;
                }
        }
    }
}
