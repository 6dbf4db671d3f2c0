/*
 * Drives account sign-up, sign-in, logout, administrator messages and the event queue end to end
 * under Robolectric against AccountServer.shared(), checking error texts, started activities and
 * the "acuafy_cuenta" preferences. setUp gives each test a fresh username, so accounts that other
 * tests leave on the shared server never clash. The helpers stack on each other: submit fills and
 * sends the form, signUp also waits for the next screen and checks the session, and signedInMain
 * then opens MainActivity. Tests that post messages clear them in finally, and waits go through
 * Wait.until or letFetchRun.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lorvevik.app.R;
import com.lorvevik.app.Wait;
import com.lorvevik.app.ui.activities.AuthActivity;
import com.lorvevik.app.ui.activities.MainActivity;
import com.lorvevik.stubs.AccountServer;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Static, so the suffix keeps growing across every test in the class and two setUp calls that
     * land on the same nanoTime remainder still get different usernames.
     */
    private static final AtomicInteger NEXT = new AtomicInteger();
    private AccountServer server;
    private Application app;
    private String user;

    @Before
    public void setUp() throws Exception {
        // The same server object is used by other test classes (see the clearMessages calls), so
        // blocked users, events and messages left by them stay visible here.
        server = AccountServer.shared();
        app = RuntimeEnvironment.getApplication();
        // Example: nanoTime ending in ...012345 on the third setUp gives "user12345_3". The modulo
        // keeps the number to at most five digits and the counter breaks ties.
        user = "user" + System.nanoTime() % 100000 + "_" + NEXT.incrementAndGet();
    }

    /**
     * The first click picks one of two ids depending on signUp, the five fields get the name, the
     * username, an email built from the username, and the same password twice, and the last click
     * sends the form. The activity is returned so a test can submit again on the same screen.
     */
    private AuthActivity submit(AuthActivity auth, boolean signUp, String name, String username, String password) {
        auth.findViewById(signUp ? 0x7f0a023f : 0x7f0a0240).performClick();
        ((EditText) auth.findViewById(0x7f0a00de)).setText(name);
        ((EditText) auth.findViewById(0x7f0a00dd)).setText(username);
        ((EditText) auth.findViewById(0x7f0a00df)).setText(username + "@correo.test");
        ((EditText) auth.findViewById(0x7f0a00e2)).setText(password);
        ((EditText) auth.findViewById(0x7f0a00e1)).setText(password);
        auth.findViewById(0x7f0a006d).performClick();
        return auth;
    }

    private static String error(Activity auth) {
        TextView error = auth.findViewById(0x7f0a027b);
        // Null while the error view is not visible, which is what the Wait in
        // signUpThenSignInAfterLoggingOut polls for.
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : null;
    }

    private static Intent waitForStart(Activity activity) {
        // One-slot array because the lambda can only capture effectively final locals. Each poll
        // takes the next started intent, so intents without a component are consumed and dropped.
        Intent[] next = new Intent[1];
        // The permission request is an activity start too; only the app's own screens count here.
        Wait.until("an activity to start", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0];
    }

    private void signUp() {
        // The password "secreto1" is the one signUpThenSignInAfterLoggingOut later signs in with.
        AuthActivity auth = submit(Robolectric.buildActivity(AuthActivity.class).setup().get(), true, "Ana", user, "secreto1");
        waitForStart(auth);
        assertTrue(AccountRepository.hasSession(app));
    }

    private MainActivity signedInMain() {
        signUp();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private JSONArray pendingEvents() throws Exception {
        // The queue is stored as a JSON array string, and the "[]" default reads as empty when
        // nothing was ever queued.
        return new JSONArray(app.getSharedPreferences("acuafy_cuenta", 0).getString("eventos_pendientes", "[]"));
    }

    @Test
    public void signUpThenSignInAfterLoggingOut() {
        signUp();
        assertEquals(user, app.getSharedPreferences("acuafy_cuenta", 0).getString("usuario", null));

        AccountRepository.logout(app);
        assertFalse(AccountRepository.hasSession(app));
        // The name is left empty on sign-in, and the wrong password must bring back the server's
        // datos_incorrectos message, not a field error.
        AuthActivity auth = submit(Robolectric.buildActivity(AuthActivity.class).setup().get(), false, "", user, "otra-clave");
        Wait.until("the server's answer", () -> error(auth) != null);
        assertEquals(AccountRepository.errorMessage("datos_incorrectos"), error(auth));

        // The same screen is reused, so the earlier error has to give way to a start of
        // MainActivity.
        submit(auth, false, "", user, "secreto1");
        assertEquals(MainActivity.class.getName(), waitForStart(auth).getComponent().getClassName());
        assertTrue(AccountRepository.hasSession(app));
    }

    @Test
    public void fieldErrorsAreShownWithoutARequest() {
        // "ab" is refused before anything is sent: the send button stays enabled and no activity
        // starts, which the final assertNull covers for all three submits.
        AuthActivity auth = submit(Robolectric.buildActivity(AuthActivity.class).setup().get(), true, "Ana", "ab", "secreto1");
        assertEquals(AccountRepository.errorMessage("usuario_no_valido"), error(auth));
        assertTrue(auth.findViewById(0x7f0a006d).isEnabled());
        assertEquals(View.GONE, auth.findViewById(0x7f0a01e1).getVisibility());

        submit(auth, true, "A", user, "secreto1");
        assertEquals(AccountRepository.errorMessage("nombre_no_valido"), error(auth));
        ((EditText) auth.findViewById(0x7f0a00de)).setText("Ana");
        ((EditText) auth.findViewById(0x7f0a00e1)).setText("distinta");
        // Only the confirmation field now differs, so the mismatch error is the one left to show;
        // its text is literal because it does not come from errorMessage.
        auth.findViewById(0x7f0a006d).performClick();
        assertEquals("Las contraseñas no coinciden.", error(auth));
        assertNull(shadowOf(auth).getNextStartedActivity());
    }

    @Test
    public void aSessionTheServerRejectsEndsOnResume() {
        signUp();
        // Blocking after sign-up leaves a stored session that the server now rejects, which
        // MainActivity must detect on its own start.
        server.block(user);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = waitForStart(main);
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(AccountRepository.hasSession(app));
        // Built from the redirect intent so whatever it carries reaches the auth screen, which is
        // how it can show cuenta_bloqueada.
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, next).setup().get();
        assertEquals(AccountRepository.errorMessage("cuenta_bloqueada"), error(auth));
    }

    @Test
    public void longPressOnTheAccountLabelLogsOut() {
        MainActivity main = signedInMain();
        ((BottomNavigationView) main.findViewById(R.id.bottomNav)).setSelectedItemId(R.id.nav_downloads);
        Wait.until("the downloads tab", () -> main.findViewById(R.id.yt_link) != null);
        TextView label = main.findViewById(R.id.yt_link);
        // The label must show "@" plus this test's username before the long press ends the
        // session.
        assertTrue(label.getText().toString().contains("@" + user));
        label.performLongClick();
        assertFalse(AccountRepository.hasSession(app));
        assertEquals(AuthActivity.class.getName(), waitForStart(main).getComponent().getClassName());
    }

    @Test
    public void adminMessagesShowOnceAndAreMarkedSeen() {
        // The username inside the text keeps a message from any other test from satisfying the
        // assertion below.
        server.postMessage("Mantenimiento esta noche " + user);
        try {
            adminMessageShownOnce();
        } finally {
            server.clearMessages(); // other test classes sign up new users, who would see it too
        }
    }

    private void adminMessageShownOnce() {
        MainActivity main = signedInMain();
        Wait.until("the admin dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("Mantenimiento esta noche " + user));
        Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        ok.performClick();
        Wait.until("the dialog closed", () -> !dialog.isShowing());
        // The count 1 matches the single posted message, read for this user once OK is pressed.
        Wait.until("the messages marked read", () -> server.hasRead(user, 1));

        // Reset so that a null latest dialog afterwards proves the second MainActivity showed
        // nothing.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        letFetchRun("the second start's fetch");
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Lets a fetch of administrator messages run to its end (1.5 s of the main looper). */
    private static void letFetchRun(String what) {
        // Waits on wall-clock time only, with no condition, so it always takes 1.5 s.
        long end = System.currentTimeMillis() + 1500;
        Wait.until(what, () -> System.currentTimeMillis() > end);
    }

    @Test
    public void aMessagePostedLaterShowsWithin90SecondsOnce() {
        MainActivity main = signedInMain();
        letFetchRun("the first fetch");
        assertNull(ShadowDialog.getLatestDialog());
        server.postMessage("Nueva version " + user);
        try {
            // The 90 s of fake looper time is enough for the screen's repeated fetch to run again
            // and find the new message.
            shadowOf(main.getMainLooper()).idleFor(java.time.Duration.ofSeconds(90));
            Wait.until("the admin dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Wait.until("the messages marked read", () -> server.hasRead(user, 1));

            ShadowDialog.reset();
            // Another 90 s lets a further fetch run; the message is already read, so no dialog may
            // appear.
            shadowOf(main.getMainLooper()).idleFor(java.time.Duration.ofSeconds(90));
            letFetchRun("the next fetch");
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            server.clearMessages();
        }
    }

    @Test
    public void aScreenDestroyedForAConfigurationChangeShowsNoLaterMessage() {
        signUp();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        letFetchRun("the first fetch");
        // The screen is destroyed before the message exists, so any dialog after the next fetch
        // would come from a screen that is gone.
        screen.pause().stop().destroy();
        server.postMessage("Nueva version " + user);
        try {
            shadowOf(screen.get().getMainLooper()).idleFor(java.time.Duration.ofSeconds(90));
            letFetchRun("the next fetch");
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            server.clearMessages();
        }
    }

    @Test
    public void eventsAreFlushedAndKeptWhenRefused() throws Exception {
        signUp();
        AccountRepository.logEvent(app, "busqueda", "rock en español", "canciones");
        AccountRepository.logEvent(app, "reproduccion", "Canción", "");
        // Filtered by "usuario" because the server's event list also holds events from other users
        // and tests.
        Wait.until("the events on the server", () -> server.events.stream().filter(e -> e.get("usuario").getAsString().equals(user)).count() == 2);
        // The JSON parse can throw a checked exception, which the lambda turns into an
        // AssertionError.
        Wait.until("the queue emptied", () -> { try { return pendingEvents().length() == 0; } catch (Exception e) { throw new AssertionError(e); } });

        server.block(user);
        // Snapshot of the counter, so an increase means this user's batch was refused.
        int refused = server.refusedBatches;
        AccountRepository.logEvent(app, "descarga", "Otra canción", "mp3");
        Wait.until("the refused batch", () -> server.refusedBatches > refused);
        JSONArray pending = pendingEvents();
        // The two earlier events were already flushed, so only the refused "descarga" event is
        // left queued.
        assertEquals(1, pending.length());
        assertEquals("descarga", pending.getJSONObject(0).getString("tipo"));
    }
}
