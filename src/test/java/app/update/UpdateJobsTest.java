/*
 * Tests the in-app update flow under Robolectric. Each test publishes an APK built on the spot to
 * the shared AccountServer. It then drives either the signed-in main screen or UpdateDownloader
 * directly, and checks the downloaded file, the PackageInstaller sessions and the toast shown.
 * buildApk makes a real package with a chosen package name and versionCode, and dialogWith finds a
 * shown alert by its message. The @After method withdraws the published update so that the next
 * test starts without one.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInstaller;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.lorvevik.app.R;
import com.lorvevik.app.Wait;
import com.lorvevik.app.ui.activities.MainActivity;
import com.lorvevik.app.ui.activities.MainScreenJobsTest;
import com.lorvevik.stubs.AccountServer;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** An APK of this app made with Debian's aapt, padded with an asset to the size the app asks for. */
    static File buildApk(String pkg, int versionCode) throws Exception {
        File dir = Files.createTempDirectory("apk").toFile();
        File manifest = new File(dir, "AndroidManifest.xml");
        // The manifest carries only the package, the versionCode and a versionName derived from it
        // (2 gives "2.0"); aapt compiles it against the framework resources passed with -I.
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + pkg
                + "\" android:versionCode=\"" + versionCode + "\" android:versionName=\"" + versionCode + ".0\"><application/></manifest>")
                .getBytes("UTF-8"));
        File assets = new File(dir, "assets");
        assets.mkdirs();
        // 1,100,000 bytes keeps the file above the 1,000,000-byte floor the first test asserts;
        // seeding Random with versionCode makes the same version give the same bytes.
        byte[] padding = new byte[1_100_000];
        new Random(versionCode).nextBytes(padding);
        try (FileOutputStream out = new FileOutputStream(new File(assets, "relleno.bin"))) {
            out.write(padding);
        }
        File apk = new File(dir, "acuafy.apk");
        Process p = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-A", assets.getPath(), "-F", apk.getPath())
                .redirectErrorStream(true).start();
        // All output is read before waitFor so aapt cannot block on a full pipe; stderr is merged
        // in, and the whole log becomes the assertion message if the exit code is not 0.
        String log = new String(p.getInputStream().readAllBytes(), "UTF-8");
        assertEquals(log, 0, p.waitFor());
        return apk;
    }

    /**
     * Scans every dialog Robolectric recorded as shown and returns the first one that is still
     * showing, is an AlertDialog and has a message view containing text; otherwise it returns
     * null.
     */
    private static AlertDialog dialogWith(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(android.R.id.message);
            if (d.isShowing() && d instanceof AlertDialog && message != null && message.getText().toString().contains(text)) return (AlertDialog) d;
        }
        return null;
    }

    @After
    public void withdraw() throws Exception {
        AccountServer.shared().withdraw();
    }

    private File downloaded() {
        return new File(app.getFilesDir(), "actualizacion/acuafy.apk");
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        // Version 2 is expected to count as newer than the running app, so the update dialog shows
        // the published notes as its message.
        AccountServer.shared().publish(buildApk("com.lorvevik.app", 2), "Afinador más preciso.");
        MainActivity main = MainScreenJobsTest.signedInMain();
        Wait.until("the update dialog", () -> dialogWith("Afinador más preciso.") != null);
        dialogWith("Afinador más preciso.").getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        PackageInstaller installer = app.getPackageManager().getPackageInstaller();
        Wait.until("an installer session", () -> !installer.getAllSessions().isEmpty());
        // Only one session is expected, so the first is the update's.
        PackageInstaller.SessionInfo session = installer.getAllSessions().get(0);
        assertEquals("com.lorvevik.app", session.getAppPackageName());
        assertTrue(downloaded().length() >= 1_000_000);
        // Parsing the file on disk confirms that it is the published version 2 archive and not a
        // partial download.
        assertEquals(2L, app.getPackageManager().getPackageArchiveInfo(downloaded().getPath(), 0).getLongVersionCode());

        // The installer's failure status reaches InstalacionReceiver, which deletes the APK. The
        // installer Robolectric provides can only report once the app has opened and committed the session.
        Wait.until("the session committed", () -> {
            // setSessionFails throws NullPointerException until the app has committed the session,
            // so each poll retries the call and the wait ends on the first call that goes through.
            try {
                shadowOf(installer).setSessionFails(session.getSessionId());
                return true;
            } catch (NullPointerException notYet) {
                return false;
            }
        });
        // The install fails, and deletion of the APK is the visible effect on disk; the toast
        // checked next is the user-facing side.
        Wait.until("the APK deleted", () -> !downloaded().exists());
        assertEquals("No se pudo instalar la actualización.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAboutDialogSaysWhenNoneIsNewer() throws Exception {
        AccountServer.shared().publish(buildApk("com.lorvevik.app", 1), "");
        MainActivity main = MainScreenJobsTest.signedInMain();
        // Tapping the search bar opens the About dialog, and its neutral button asks for an update
        // check.
        main.findViewById(R.id.searchBar).performClick();
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        about.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Wait.until("the answer", () -> "Ya tienes la versión más reciente.".equals(ShadowToast.getTextOfLatestToast()));
        // With version 1 published, no update prompt may appear.
        assertEquals(null, dialogWith("¿Actualizar ahora?"));
    }

    @Test
    public void anApkOfAnotherAppIsRejectedAndDeleted() throws Exception {
        AccountServer.shared().publish(buildApk("com.otra.app", 3), "");
        // UpdateDownloader.run is called synchronously; the string it returns is the error message
        // for a package name other than the app's.
        assertEquals("El archivo descargado no es una actualización válida.", new UpdateDownloader(app).run());
        assertFalse(downloaded().exists());
        // A rejected APK must not open an installer session.
        assertTrue(app.getPackageManager().getPackageInstaller().getAllSessions().isEmpty());
    }
}
