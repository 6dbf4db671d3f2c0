/*
 * Accepts only non-empty files whose name ends in lowercase ".m4a", so zero-length recordings are
 * skipped when a folder is listed.
 */
package app.recording;

import java.io.File;
import java.io.FileFilter;

public final class M4aFileFilter implements FileFilter {

    @Override // java.io.FileFilter
    public final boolean accept(File file) {
        String name = file.getName();
        return name.endsWith(".m4a") && file.length() > 0L;
    }
}
