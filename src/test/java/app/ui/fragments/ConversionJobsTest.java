/*
 * Robolectric tests of the Conversion tab. Before each test the downloads database instance is
 * reset and a media folder is prepared. Each test then seeds download rows, opens the tab from the
 * bottom navigation and drives either a row's export button or the main convert button. The checks
 * cover the status text, the button state, toasts and the MP3 path stored on each row. `setUp` has
 * to run first, because `ready` and `mp3Of` read its `dao` and `dir`.
 */
package app.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lorvevik.app.R;
import com.lorvevik.app.Wait;
import com.lorvevik.app.ui.activities.MainActivity;
import com.lorvevik.app.ui.activities.MainScreenJobsTest;
import db.downloads.DownloadEntity;
import db.downloads.DownloadsDatabase;
import download.DownloadJobsTest;
import download.MediaPublisher;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import repository.DownloadRepository;

/** The Conversion tab (J19): ready rows listed, one converted to MP3 with its status text. */
@RunWith(RobolectricTestRunner.class)
public class ConversionJobsTest {
    private DownloadRepository dao;
    private File dir;

    @Before
    public void setUp() throws Exception {
        com.lorvevik.stubs.AccountServer.shared();
        Application app = RuntimeEnvironment.getApplication();
        // The static instance is cleared before the cache is asked for one, so the repository used
        // here is looked up under this test's application.
        DownloadsDatabase.instance = null;
        dao = DownloadsDatabase.cache.getInstance(app).dao;
        dir = new File(app.getFilesDir(), "descargas");
        dir.mkdirs();
    }

    private static ConversionFragment openConversionTab(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.bottomNav)).setSelectedItemId(R.id.nav_convert);
        // Idling the main looper runs the pending fragment transaction; without it
        // `findFragmentById` could still return the previous tab's fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return (ConversionFragment) main.getSupportFragmentManager().findFragmentById(R.id.modo_inline);
    }

    private void ready(String id, long at) throws Exception {
        File m4a = DownloadJobsTest.media(dir, id + ".m4a");
        // Each seeded row is an AUDIO download in state READY with progress 100, pointing at a
        // real media file, with `at` as its timestamp.
        dao.insert(new DownloadEntity(id, "Tema " + id, "Autor", "AUDIO", "https://x/" + id, m4a.getAbsolutePath(), null, "READY", 100, at));
    }

    private static String mp3Of(DownloadRepository dao, String id) {
        String mp3 = dao.findById(id).mp3Path;
        // A path counts only when its file is larger than 50000 bytes, so a missing file (length
        // 0) or a short one reads as no MP3 yet.
        return mp3 != null && new File(mp3).length() > 50000 ? mp3 : null;
    }

    @Test
    public void exportingARowConvertsItToMp3() throws Exception {
        ready("uno", 2000L);
        ready("dos", 1000L);
        // The ERROR row has the newest timestamp and an empty path, yet the list below holds only
        // two items, so non-ready rows are left out.
        dao.insert(new DownloadEntity("fallo", "Fallo", "Autor", "AUDIO", "https://x/f", "", null, "ERROR", 0, 3000L));

        ConversionFragment conversion = openConversionTab(MainScreenJobsTest.signedInMain());
        RecyclerView files = conversion.binding.filesList;
        Wait.until("the ready rows", () -> files.getAdapter().getItemCount() == 2);
        View second = DownloadJobsTest.row(files, 1);
        // Row 1 is "dos" (1000) after "uno" (2000), so the list puts newer timestamps first.
        assertEquals("Tema dos", ((TextView) second.findViewById(R.id.tvFileName)).getText().toString());
        second.findViewById(R.id.btnExport).performClick();
        // The status text and the disabled button are set as soon as the click returns, before the
        // conversion ends.
        assertEquals("Convirtiendo a MP3…", conversion.binding.statusText.getText().toString());
        assertFalse(conversion.binding.convertButton.isEnabled());

        Wait.until("the conversion", () -> "MP3 listo ✓".equals(ShadowToast.getTextOfLatestToast()));
        String mp3 = mp3Of(dao, "dos");
        assertEquals("Convertido ✓ → " + MediaPublisher.getAppMusicPath() + "/" + new File(mp3).getName(), conversion.binding.statusText.getText().toString());
        assertTrue(conversion.binding.convertButton.isEnabled());
        // Only the clicked row receives an MP3 path.
        assertNull(dao.findById("uno").mp3Path);
    }

    @Test
    public void theConvertButtonTakesTheFirstReadyRow() throws Exception {
        MainActivity main = MainScreenJobsTest.signedInMain();
        ConversionFragment conversion = openConversionTab(main);
        // With no ready rows the file name field shows the prompt, and the convert button answers
        // with the same text as a toast.
        Wait.until("the empty list", () -> "Descarga un audio primero".contentEquals(conversion.binding.fileNameText.getText()));
        conversion.binding.convertButton.performClick();
        assertEquals("Descarga un audio primero", ShadowToast.getTextOfLatestToast());

        ready("primero", 2000L);
        ready("segundo", 1000L);
        // Coming back to the tab lists the new rows.
        ((BottomNavigationView) main.findViewById(R.id.bottomNav)).setSelectedItemId(R.id.nav_downloads);
        shadowOf(Looper.getMainLooper()).idle();
        openConversionTab(main);
        Wait.until("the ready rows", () -> conversion.binding.filesList.getAdapter().getItemCount() == 2);
        conversion.binding.convertButton.performClick();
        // "primero" (2000) is first in the list, so it is the row converted, and "segundo" keeps a
        // null path.
        Wait.until("the MP3", () -> mp3Of(dao, "primero") != null);
        assertNull(dao.findById("segundo").mp3Path);
    }
}
