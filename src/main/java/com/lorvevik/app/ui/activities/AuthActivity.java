/*
 * Drives a sign-up and login screen whose two modes share one form. onCreate inflates the layout,
 * resolves every required view into the shared binding, attaches AuthClickListener instances to
 * the two mode toggles and the submit button, starts in sign-up mode and then shows any "mensaje"
 * intent extra as an error. setSignUpMode, showError and setLoading all work through binding, so
 * they can only run after onCreate has assigned it. The current mode is kept in signUpMode.
 */
package com.lorvevik.app.ui.activities;

import kotlin.text.Regex;

import androidx.viewbinding.ViewBindings;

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
   * Anchored at both ends, so the whole string must be 3 to 24 characters drawn from lowercase
   * letters, digits, dot, underscore and hyphen: "ana_01" matches, while "Ana" (uppercase) and
   * "ab" (too short) do not.
   */
  public static final Regex USERNAME_PATTERN = new Regex("^[a-z0-9._-]{3,24}$");

  /**
   * Null until onCreate has found every view; every method below dereferences it.
   */
  public ActivityAuthBinding binding;
  /**
   * Starts true, and onCreate also calls setSignUpMode(true) so the views match the field.
   */
  public boolean signUpMode = true;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The view is inflated with no parent and not attached; setContentView attaches it later.
    View root = getLayoutInflater().inflate(R.layout.activity_auth, null, false);
    // Se busca cada vista del layout; si falta alguna se informa su ID.
    int missingId = R.id.authSubmit;
    Button authSubmit = ViewBindings.findChildViewById(root, R.id.authSubmit);
    if (authSubmit != null) {
      missingId = R.id.authUsername;
      EditText authUsername = ViewBindings.findChildViewById(root, R.id.authUsername);
      if (authUsername != null) {
        missingId = R.id.authDisplayName;
        EditText authDisplayName = ViewBindings.findChildViewById(root, R.id.authDisplayName);
        if (authDisplayName != null) {
          missingId = R.id.authEmail;
          EditText authEmail = ViewBindings.findChildViewById(root, R.id.authEmail);
          if (authEmail != null) {
            missingId = R.id.authConfirmPassword;
            EditText authConfirmPassword = ViewBindings.findChildViewById(root, R.id.authConfirmPassword);
            if (authConfirmPassword != null) {
              missingId = R.id.authPassword;
              EditText authPassword = ViewBindings.findChildViewById(root, R.id.authPassword);
              if (authPassword != null) {
                missingId = R.id.authProgress;
                ProgressBar authProgress = ViewBindings.findChildViewById(root, R.id.authProgress);
                if (authProgress != null) {
                  missingId = R.id.authModeSignUp;
                  TextView authModeSignUp = ViewBindings.findChildViewById(root, R.id.authModeSignUp);
                  if (authModeSignUp != null) {
                    missingId = R.id.authModeLogin;
                    TextView authModeLogin = ViewBindings.findChildViewById(root, R.id.authModeLogin);
                    if (authModeLogin != null) {
                      missingId = R.id.authError;
                      TextView authError = ViewBindings.findChildViewById(root, R.id.authError);
                      if (authError != null) {
                        missingId = R.id.authSubtitle;
                        TextView authSubtitle = ViewBindings.findChildViewById(root, R.id.authSubtitle);
                        if (authSubtitle != null) {
                          // The cast needs the layout root to be a ScrollView, otherwise it throws
                          // ClassCastException.
                          ScrollView scrollRoot = (ScrollView) root;
                          binding = new ActivityAuthBinding(scrollRoot, authSubmit, authUsername, authDisplayName,
                              authEmail, authConfirmPassword, authPassword, authProgress,
                              authModeSignUp, authModeLogin, authError, authSubtitle);
                          setContentView(scrollRoot);

                          // Indices 0, 1 and 2 are the sign-up toggle, the login toggle and submit
                          // respectively.
                          binding.authModeSignUp.setOnClickListener(new AuthClickListener(this, 0));
                          binding.authModeLogin.setOnClickListener(new AuthClickListener(this, 1));
                          binding.authSubmit.setOnClickListener(new AuthClickListener(this, 2));

                          // setSignUpMode hides authError, so this must come before the intent
                          // message is shown, or that message would be hidden again at once.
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
    // Reached only when some lookup returned null; missingId then holds the ID of that first
    // missing view.
    throw new NullPointerException(
        "Missing required view with ID: ".concat(root.getResources().getResourceName(missingId)));
  }

  public final void setSignUpMode(boolean signUp) {
    signUpMode = signUp;
    // GONE rather than INVISIBLE, so the hidden email, confirm and display-name fields also give
    // up their space in login mode.
    int visible = signUp ? View.VISIBLE : View.GONE;
    binding.authEmail.setVisibility(visible);
    binding.authConfirmPassword.setVisibility(visible);
    binding.authDisplayName.setVisibility(visible);
    binding.authSubmit.setText(signUp ? "Crear cuenta" : "Entrar");
    binding.authSubtitle.setText(
        signUp ? "Crea tu cuenta para empezar" : "Entra con tu usuario y contraseña");
    styleModeButton(binding.authModeSignUp, signUp);
    styleModeButton(binding.authModeLogin, !signUp);
    // Any switch of mode clears a visible error.
    binding.authError.setVisibility(View.GONE);
  }

  /**
   * The selected toggle gets the accent background with primary_bg text, and the other gets the
   * card background with secondary text; setSignUpMode always passes opposite flags to the two
   * toggles.
   */
  public final void styleModeButton(TextView button, boolean selected) {
    button.setBackgroundColor(getColor(selected ? R.color.accent_primary : R.color.bg_card));
    button.setTextColor(getColor(selected ? R.color.primary_bg : R.color.text_secondary));
  }

  public final void showError(String message) {
    binding.authError.setText(message);
    binding.authError.setVisibility(View.VISIBLE);
  }

  /**
   * The error is cleared only when loading starts, so an error shown after loading ends stays
   * visible.
   */
  public final void setLoading(boolean loading) {
    binding.authSubmit.setEnabled(!loading);
    binding.authProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
    if (loading) {
      binding.authError.setVisibility(View.GONE);
    }
  }
}
