/*
 * Logging callback for media scanner completion that records the scanned path and the resulting
 * content URI.
 */
package download;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

public final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {

    // 0 for audio files, anything else for video files
    public final int kind;

    public MediaScanListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onScanCompleted(String str, Uri uri) {
        // Only the log text differs between the two kinds; both use the same log tag and the same
        // level.
        switch (this.kind) {
            case 0:
                Log.i("AudioVideoDownloader", "MediaScanner indexó: " + str + " -> " + uri);
                break;
            default:
                Log.i("AudioVideoDownloader", "MediaScanner indexó video: " + str + " -> " + uri);
                break;
        }
    }
}
