/*
 * Checks the downloads database under Robolectric: it gets the cached database of the test
 * application, stores two rows through its repository, changes one row's progress, then rewrites
 * that row by inserting it again under the same id, and checks lookup by id, the full listing, the
 * audio-only listing and a missing id.
 */
package db.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import repository.DownloadRepository;

@RunWith(RobolectricTestRunner.class)
public class DownloadsDatabaseTest {
    @Test
    public void downloadRowsAreStoredUpdatedAndListed() {
        Context ctx = RuntimeEnvironment.getApplication();
        DownloadsDatabase.instance = null; // a database of this test's application, not an earlier one's
        DownloadsDatabase db = DownloadsDatabase.cache.getInstance(ctx);
        // A second call with the same context must return the very same object, so the cache hands
        // out one database.
        assertSame(db, DownloadsDatabase.cache.getInstance(ctx));
        DownloadRepository dao = db.dao;

        DownloadEntity audio = new DownloadEntity("a1", "Tema", "Autor", "AUDIO", "https://x/a1", "", "", "DOWNLOADING", 0, 1000L);
        dao.insert(audio);
        dao.insert(new DownloadEntity("v1", "Clip", "Autor", "VIDEO", "https://x/v1", "", "", "DOWNLOADING", 0, 2000L));
        // the progress updater's copy replaces only the progress
        dao.update(DownloadEntity.copy(audio, null, null, null, null, 40, 767));
        assertEquals(40, dao.findById("a1").progress);
        assertEquals("DOWNLOADING", dao.findById("a1").status);
        // Inserting under the existing id a1 replaces that row rather than adding one, which is
        // why the listing below still holds two rows.
        dao.insert(DownloadEntity.copy(audio, "Tema 2", "/m/a1.m4a", "/m/a1.mp3", "READY", 100, 0));

        ArrayList<DownloadEntity> all = dao.getAll();
        assertEquals(2, all.size());
        // The test expects the VIDEO row v1 at the head of the listing.
        assertEquals("v1", all.get(0).id);
        DownloadEntity stored = dao.findById("a1");
        assertEquals("READY", stored.status);
        assertEquals("/m/a1.mp3", stored.mp3Path);
        // Only a1 has type AUDIO, so the audio listing holds one row; the unknown id zz gives null
        // rather than an exception.
        assertEquals(1, dao.getAudioItems().size());
        assertNull(dao.findById("zz"));
    }
}
