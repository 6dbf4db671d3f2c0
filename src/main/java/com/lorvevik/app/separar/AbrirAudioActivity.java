/*
 * Receives audio handed in from another app. Without a session, it shows a toast, opens
 * MainActivity and finishes. Otherwise, it takes the URI from EXTRA_STREAM for a SEND intent, or
 * from the intent data for any other action, and launches AudioFileLoader on the lifecycle scope.
 * buildSafeFileName turns the provider's display name into a file name limited to letters, digits,
 * spaces and . _ ( ) -.
 */
package com.lorvevik.app.separar;

import kotlinx.coroutines.BuildersKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;

import kotlin.io.CloseableKt;

import kotlin.text.StringsKt;

import app.account.AccountRepository;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwnerKt;

import com.lorvevik.app.ui.activities.MainActivity;

import app.recording.AudioFileLoader;

import androidx.appcompat.app.AppCompatActivity;

import java.util.regex.Pattern;

/** Recibe un audio externo (abrir/compartir). Sin sesión, avisa y abre MainActivity; con sesión,
 * carga el audio recibido. */
public final class AbrirAudioActivity extends AppCompatActivity {
    public static final int $stable;

    static {
        $stable = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Uri data;
        super.onCreate(savedInstanceState);
        if (!AccountRepository.hasSession(this)) {
            Toast.makeText(this, "Entra a tu cuenta de ACUAFY y vuelve a compartir el audio.", Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, (Class<?>) MainActivity.class));
            finish();
            return;
        }
        Intent intent = getIntent();
        String action = intent.getAction();
        // The hash comparison is only a quick pre-check; equals makes the decision.
        if (action != null && action.hashCode() == -1173264947 && action.equals("android.intent.action.SEND")) {
            // Uses the typed extra on TIRAMISU and later, and the cast form before it.
            data = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class) : (Uri) intent.getParcelableExtra("android.intent.extra.STREAM");
        } else {
            data = intent.getData();
        }
        if (data == null) {
            Toast.makeText(this, "No llegó ningún audio.", Toast.LENGTH_LONG).show();
            finish();
        } else {
            // The activity is not finished here; AudioFileLoader receives the activity and the URI
            // and runs for as long as the lifecycle scope lives.
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new AudioFileLoader(this, data, null));
        }
    }

    /** The name the imported copy of uri gets (buildSafeFileName). */
    public final String importFileName(Uri uri) {
        return buildSafeFileName(uri);
    }

    public final String buildSafeFileName(Uri uri) {
        // Asks only for the display name column; a null cursor, an empty cursor or a null value
        // all lead to the "audio" fallback below.
        Cursor cursor = getContentResolver().query(uri, new String[]{"_display_name"}, null, null, null);
        String displayName = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    displayName = cursor.getString(0);
                }
            } catch (Throwable th) {
                // On an error, the cursor is closed with that throwable and the error then
                // propagates to the caller.
                try {
                    throw th;
                } finally {
                    CloseableKt.closeFinally(cursor, th);
                }
            }
            // Closes the cursor on the normal path.
            CloseableKt.closeFinally(cursor, null);
        }
        if (displayName == null) {
            displayName = "audio";
        }
        Pattern pattern = Pattern.compile("[^\\p{L}\\p{N} ._()-]");
        // Every character outside the allowed set becomes "_", so "My:song?.mp3" becomes
        // "My_song_.mp3".
        String sanitized = pattern.matcher(displayName).replaceAll("_");
        // Truncating to 80 characters happens after replacement and can cut off an extension;
        // ".m4a" is then added only if no dot remains anywhere.
        String truncated = StringsKt.take(sanitized, 80);
        // A name with no dot, such as the fallback "audio", gets ".m4a", which gives "audio.m4a".
        if (truncated.indexOf('.') < 0) {
            return truncated.concat(".m4a");
        }
        return truncated;
    }
}
