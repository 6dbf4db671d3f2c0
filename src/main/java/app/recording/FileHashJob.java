/*
 * Reads the whole file through an 8 KB buffered stream in 64 KB chunks and feeds each chunk into
 * one SHA-256 digest. It then closes the stream and returns the digest as lowercase hex cut to its
 * first 32 characters. The stream is closed on both the normal and the failing path. Any
 * exception, including a checked IOException, reaches the caller unwrapped.
 */
package app.recording;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import kotlin.io.CloseableKt;
import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/** Computes a 32-character SHA-256 fingerprint of a file. */
public final class FileHashJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final File $file;

    public FileHashJob(File file, Continuation completion) {
        super(2, completion);
        this.$file = file;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((FileHashJob) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new FileHashJob(this.$file, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            ResultKt.throwOnFailure(result);
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            FileInputStream inputStream = new FileInputStream(this.$file);
            InputStream bufferedInputStream = new BufferedInputStream(inputStream, 8192);
            try {
                byte[] buffer = new byte[65536];
                while (true) {
                    int read = bufferedInputStream.read(buffer);
                    // read gives -1 only at end of file, so an empty file skips the loop and
                    // hashes no bytes.
                    if (read < 0) {
                        break;
                    }
                    messageDigest.update(buffer, 0, read);
                }
            } catch (Throwable e) {
                try {
                    throw e;
                } finally {
                    // closeFinally closes the stream and attaches any close failure to e as a
                    // suppressed exception, so the read error stays the one thrown.
                    CloseableKt.closeFinally(bufferedInputStream, e);
                }
            }
            CloseableKt.closeFinally(bufferedInputStream, null);
            byte[] digest = messageDigest.digest();
            // Each of the 32 digest bytes prints as two hex digits, 64 characters in all, and take
            // keeps the first 32, so only the first 16 bytes of the hash are used.
            return StringsKt.take(ArraysKt.joinToString(digest, "", "", "", -1, "", b -> String.format("%02x", b)), 32);
        } catch (Throwable thrown) {
            // sneakyThrow rethrows any Throwable as is, without wrapping, which gets checked
            // exceptions past Java's declaration rule.
            throw sneakyThrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
