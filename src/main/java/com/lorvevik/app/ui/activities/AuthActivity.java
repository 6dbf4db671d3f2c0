package com.lorvevik.app.ui.activities;

import kotlin.text.Regex;

import equalizer.AudioEqualizerManager;

import com.lorvevik.app.databinding.ActivityAuthBinding;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorvevik.app.R;

import app.playback.AuthClickListener;

import androidx.appcompat.app.AppCompatActivity;

/*
  Pantalla de acceso/registro.
*/
public final class AuthActivity extends AppCompatActivity {

  /**
   * The pattern string admits 3 to 24 characters drawn from lowercase letters, digits, dot,
   * underscore and hyphen, anchored at both ends; "dj_mix.01" fits, "DJ" does not.
   */
  public static final Regex USERNAME_PATTERN = new Regex("^[a-z0-9._-]{3,24}$");

  public ActivityAuthBinding binding;
  /**
   * Starts in sign-up mode; onCreate calls setSignUpMode(true) so the views match this flag.
   */
  public boolean signUpMode = true;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    View root = getLayoutInflater().inflate(2131558428, null, false);
    // Se busca cada vista del layout; si falta alguna se informa su ID.
    int missingId = 2131361901;
    Button authSubmit = (Button) AudioEqualizerManager.findChild(root, 2131361901);
    if (authSubmit != null) {
      missingId = 2131362013;
      EditText authUsername = (EditText) AudioEqualizerManager.findChild(root, 2131362013);
      if (authUsername != null) {
        missingId = 2131362014;
        EditText authDisplayName = (EditText) AudioEqualizerManager.findChild(root, 2131362014);
        if (authDisplayName != null) {
          missingId = 2131362015;
          EditText authEmail = (EditText) AudioEqualizerManager.findChild(root, 2131362015);
          if (authEmail != null) {
            missingId = 2131362017;
            EditText authConfirmPassword = (EditText) AudioEqualizerManager.findChild(root, 2131362017);
            if (authConfirmPassword != null) {
              missingId = 2131362018;
              EditText authPassword = (EditText) AudioEqualizerManager.findChild(root, 2131362018);
              if (authPassword != null) {
                missingId = 2131362273;
                ProgressBar authProgress = (ProgressBar) AudioEqualizerManager.findChild(root, 2131362273);
                if (authProgress != null) {
                  missingId = 2131362367;
                  TextView authModeSignUp = (TextView) AudioEqualizerManager.findChild(root, 2131362367);
                  if (authModeSignUp != null) {
                    missingId = 2131362368;
                    TextView authModeLogin = (TextView) AudioEqualizerManager.findChild(root, 2131362368);
                    if (authModeLogin != null) {
                      missingId = 2131362427;
                      TextView authError = (TextView) AudioEqualizerManager.findChild(root, 2131362427);
                      if (authError != null) {
                        missingId = 2131362435;
                        TextView authSubtitle = (TextView) AudioEqualizerManager.findChild(root, 2131362435);
                        if (authSubtitle != null) {
                          // The layout root is cast directly, so this layout must have a
                          // ScrollView as its root or this throws ClassCastException.
                          ScrollView scrollRoot = (ScrollView) root;
                          binding = new ActivityAuthBinding(scrollRoot, authSubmit, authUsername, authDisplayName,
                              authEmail, authConfirmPassword, authPassword, authProgress,
                              authModeSignUp, authModeLogin, authError, authSubtitle);
                          setContentView(scrollRoot);

                          // Each view gets its own listener instance with a distinct integer; keep
                          // 0, 1 and 2 paired with these same views.
                          binding.authModeSignUp.setOnClickListener(new AuthClickListener(this, 0));
                          binding.authModeLogin.setOnClickListener(new AuthClickListener(this, 1));
                          binding.authSubmit.setOnClickListener(new AuthClickListener(this, 2));

                          // Must run after binding is assigned, because it dereferences binding.
                          // It also hides authError, so the incoming message has to be shown after
                          // this call, not before.
                          setSignUpMode(true);

                          // Mostrar el mensaje recibido, si lo hay.
                          String mensaje = getIntent().getStringExtra("mensaje");
                          if (mensaje != null) {
                            showError(mensaje);
                          }
                          return;
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    // Reached only when a lookup returned null; missingId was set just before that lookup, so it
    // names the first view not found.
    throw new NullPointerException(
        "Missing required view with ID: ".concat(root.getResources().getResourceName(missingId)));
  }

  /**
   * The email, confirm-password and display-name fields are shown only when signing up. Switching
   * modes always hides any previous error.
   */
  public final void setSignUpMode(boolean signUp) {
    signUpMode = signUp;
    int visible = signUp ? View.VISIBLE : View.GONE;
    binding.authEmail.setVisibility(visible);
    binding.authConfirmPassword.setVisibility(visible);
    binding.authDisplayName.setVisibility(visible);
    binding.authSubmit.setText(signUp ? "Crear cuenta" : "Entrar");
    binding.authSubtitle.setText(
        signUp ? "Crea tu cuenta para empezar" : "Entra con tu usuario y contraseña");
    styleModeButton(binding.authModeSignUp, signUp);
    styleModeButton(binding.authModeLogin, !signUp);
    binding.authError.setVisibility(View.GONE);
  }

  public final void styleModeButton(TextView button, boolean selected) {
    button.setBackgroundColor(getColor(selected ? R.color.accent_primary : R.color.bg_card));
    button.setTextColor(getColor(selected ? R.color.primary_bg : R.color.text_secondary));
  }

  public final void showError(String message) {
    binding.authError.setText(message);
    binding.authError.setVisibility(View.VISIBLE);
  }

  /**
   * Submit is disabled while loading, so it cannot be pressed again. The error is hidden when
   * loading starts but not when it ends, so an error shown afterwards stays visible.
   */
  public final void setLoading(boolean loading) {
    binding.authSubmit.setEnabled(!loading);
    binding.authProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
    if (loading) {
      binding.authError.setVisibility(View.GONE);
    }
  }
}
