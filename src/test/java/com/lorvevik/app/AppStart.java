/*
 * Launches the app as a phone's launcher would and follows each activity the shown one starts
 * until none is started. It then renders the last screen into a 720x1480 bitmap and writes it out
 * as a PNG. It also writes a text file holding that activity's class name and every visible
 * non-empty text. All three servers are started first so the screens have something to talk to.
 */
package com.lorvevik.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.lorvevik.stubs.AccountServer;
import com.lorvevik.stubs.SeparationServer;
import com.lorvevik.stubs.YouTubeServer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: launches the app the way a phone's launcher does and writes what the screen
 * shows to target/start/screen.png and target/start/screen.txt. Run with `./start`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        AccountServer.shared();
        SeparationServer.shared();
        YouTubeServer.shared();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.lorvevik.app");
        // launchClass turns the intent's component into a class, so each screen is built as the
        // activity its intent names.
        Activity shown = Robolectric.buildActivity(launchClass(launch), launch).setup().get();
        // Follow activities that the shown one starts (MainActivity sends a user without a session to sign in).
        for (Intent next; (next = shadowOf(shown).getNextStartedActivity()) != null; ) {
            shown = Robolectric.buildActivity(launchClass(next), next).setup().get();
        }
        // Idling the main looper lets posted work finish before the screen is measured and drawn.
        ShadowLooper.idleMainLooper();
        View root = shown.getWindow().getDecorView();
        // 720x1480 pixels is the configured 360x740 dp at xhdpi's density of 2.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1480, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1480);
        Bitmap bitmap = Bitmap.createBitmap(720, 1480, Bitmap.Config.ARGB_8888);
        // Native graphics mode makes this draw real pixels into the bitmap.
        root.draw(new Canvas(bitmap));
        File dir = new File("target/start");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
            // The quality value of 100 does not matter for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter out = new PrintWriter(new File(dir, "screen.txt"), "UTF-8")) {
            out.println(shown.getClass().getName());
            texts(root, out);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> launchClass(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static void texts(View view, PrintWriter out) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.println(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
