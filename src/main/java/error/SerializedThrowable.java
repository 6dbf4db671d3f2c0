/*
 * Converts a Throwable into a tree of plain objects that hold its class name, message, stack
 * frames, cause and suppressed throwables. The constructor recurses into the cause first and then
 * into each suppressed throwable, and the whole walk shares one visited set.
 */
package error;

import repository.DownloadRepository;

import java.util.LinkedList;
import java.util.Set;

public final class SerializedThrowable {

    public final SerializedThrowable cause;

    public final SerializedThrowable[] suppressed;

    public final String className;

    public final String message;

    public final DownloadRepository[] stackFrames;

    public SerializedThrowable(Throwable th, Set set) {
        // This must happen before the cause is walked, so that a chain leading back here stops.
        // The set passed in must therefore accept additions.
        set.add(th);
        this.message = th.getMessage();
        // The set of already visited throwables stops cycles in cause and suppressed chains
        this.cause = (th.getCause() == null || set.contains(th.getCause())) ? null : new SerializedThrowable(th.getCause(), set);
        this.className = th.getClass().getName();
        Throwable[] suppressed = th.getSuppressed();
        LinkedList linkedList = new LinkedList();
        for (Throwable suppressedThrowable : suppressed) {
            if (!set.contains(suppressedThrowable)) {
                linkedList.add(new SerializedThrowable(suppressedThrowable, set));
            }
        }
        // A throwable already reached through the cause chain is left out of this array, and the
        // array is empty when none remain.
        this.suppressed = (SerializedThrowable[]) linkedList.toArray(new SerializedThrowable[0]);
        StackTraceElement[] stackTrace = th.getStackTrace();
        this.stackFrames = new DownloadRepository[stackTrace.length];
        for (int i = 0; i < stackTrace.length; i++) {
            // Each stack frame is wrapped one to one, so the array length always equals the stack
            // trace length.
            this.stackFrames[i] = new DownloadRepository(stackTrace[i], 28);
        }
    }
}
