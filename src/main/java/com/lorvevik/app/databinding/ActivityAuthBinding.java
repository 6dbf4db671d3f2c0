/*
 * Holds the views of the sign-in and sign-up form as final fields that the constructor sets once
 * and that nothing changes afterwards. The five form inputs are stored twice: each second name
 * (nameInput, usernameInput and the others) points at the same EditText as its auth-prefixed
 * field. Text read or set through either name therefore reaches the same widget.
 */
package com.lorvevik.app.databinding;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

/** Vistas de activity_auth.xml; AuthActivity las busca y construye este objeto. */
public final class ActivityAuthBinding {
    /**
     * The layout's root, the scrolling container around the whole form.
     */
    public final ScrollView root;
    public final Button authSubmit;
    public final EditText authUsername;
    public final EditText authDisplayName;
    public final EditText authEmail;
    public final EditText authConfirmPassword;
    public final EditText authPassword;
    public final ProgressBar authProgress;
    public final TextView authModeSignUp;
    public final TextView authModeLogin;
    public final TextView authError;
    public final TextView authSubtitle;
    /** The form fields again, under the names the submit listener reads them by. */
    public final EditText nameInput;
    public final EditText usernameInput;
    public final EditText emailInput;
    public final EditText passwordInput;
    public final EditText confirmPasswordInput;

    /**
     * Arguments are positional, and several neighbours share a type (five EditTexts, four
     * TextViews), so swapping two of them still compiles but binds the wrong widget to a field.
     */
    public ActivityAuthBinding(ScrollView root, Button authSubmit, EditText authUsername, EditText authDisplayName,
            EditText authEmail, EditText authConfirmPassword, EditText authPassword, ProgressBar authProgress,
            TextView authModeSignUp, TextView authModeLogin, TextView authError, TextView authSubtitle) {
        this.root = root;
        this.authSubmit = authSubmit;
        this.authUsername = authUsername;
        this.authDisplayName = authDisplayName;
        this.authEmail = authEmail;
        this.authConfirmPassword = authConfirmPassword;
        this.authPassword = authPassword;
        this.authProgress = authProgress;
        this.authModeSignUp = authModeSignUp;
        this.authModeLogin = authModeLogin;
        this.authError = authError;
        this.authSubtitle = authSubtitle;
        // nameInput takes the display-name field, not the username one, so the listener's name
        // value comes from authDisplayName.
        this.nameInput = authDisplayName;
        this.usernameInput = authUsername;
        this.emailInput = authEmail;
        this.passwordInput = authPassword;
        this.confirmPasswordInput = authConfirmPassword;
    }
}
