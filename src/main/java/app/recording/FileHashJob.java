package app.recording;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/** Computes a 32-character SHA-256 fingerprint of a file. */
public final class FileHashJob extends r3.g_2 implements x3.p_2 {
    public final File $file;

    public FileHashJob(File file, p3.c_2 completion) {
        super(2, completion);
        this.$file = file;
    }

    @Override
    public final Object f(Object scope, Object completion) {
        return ((FileHashJob) h(scope, (p3.c_2) completion)).i(m3.g_2.a);
    }

    @Override
    public final p3.c_2 h(Object value, p3.c_2 completion) {
        return new FileHashJob(this.$file, completion);
    }

    /**
     * Reads the whole file, so cost grows with file size. A missing or unreadable file throws,
     * rethrown unchecked, and never gives null.
     */
    @Override
    public final Object i(Object result) {
        try {
            a.a_2.S(result);
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            FileInputStream inputStream = new FileInputStream(this.$file);
            InputStream bufferedInputStream = new BufferedInputStream(inputStream, 8192);
            try {
                // 64 KiB reads on top of an 8 KiB BufferedInputStream.
                byte[] bArr = new byte[65536];
                while (true) {
                    int read = bufferedInputStream.read(bArr);
                    // Only -1 ends the loop. An empty file still produces a digest.
                    if (read < 0) {
                        break;
                    }
                    // Only the bytes read in this pass are digested, so stale bytes from a longer
                    // earlier chunk never enter the hash.
                    messageDigest.update(bArr, 0, read);
                }
            } catch (Throwable e) {
                try {
                    throw e;
                } finally {
                    M1.x_2.l(bufferedInputStream, e);
                }
            }
            M1.x_2.l(bufferedInputStream, null);
            // A SHA-256 digest is always 32 bytes.
            byte[] digest = messageDigest.digest();
            return F3.g_2.n0(32, n3.e_2.y0(digest, new G3.o_2(6)));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
