/*
 * Receives the result of a cue load for one SubtitleState and passes it on to that state's
 * CueQueue. B forwards a failure to the queue's onLoadFailed. C stores the cue and builds a V1.m_2
 * from it, the queue's factory and checker, and a code-point set chosen by SDK level. It then
 * publishes the builder and hands the queue's pending callbacks to its handler.
 */
package app.subtitle;

import android.os.Build;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;

public final class CueResultHandler extends V1.f_2 {
    public final SubtitleState state;

    public CueResultHandler(SubtitleState subtitleRecordStatus) {
        this.state = subtitleRecordStatus;
    }

    @Override
    public final void B(Throwable th) {
        this.state.queue.onLoadFailed(th);
    }

    @Override
    public final void C(final V1.i_2 cue) {
        V1.m_2 builder;
        V1.i_2 lastCue;
        final SubtitleState subtitleState = this.state;
        subtitleState.lastCue = cue;
        lastCue = subtitleState.lastCue;

        final CueQueue cueQueue = subtitleState.queue;
        SubtitleDecoderFactory factory = cueQueue.factory;
        final CueChecker checker = cueQueue.checker;
        Set set;

        if (Build.VERSION.SDK_INT >= 34) {
            set = CodePointSets.api34();
        } else {
            set = a.a_2.u();
        }

        builder = new V1.m_2();
        builder.n = factory;
        builder.o = lastCue;
        builder.p_3 = checker;

        if (!set.isEmpty()) {
            Iterator iterator = set.iterator();
            while (iterator.hasNext()) {
                int[] integers = (int[]) iterator.next();
                // Each set entry is an int array of code points, which is turned into a String
                // before it is registered with the builder.
                String string = new String(integers, 0, integers.length);
                A1.a_2 a_1 = new A1.a_2(string, 6, false);
                builder.x(string, 0, string.length(), 1, true, a_1);
            }
        }
        // The builder is stored only after every entry is registered. The field is volatile, so
        // other threads that read it see the filled builder.
        subtitleState.builder = builder;

        // Mark the queue as loaded and hand the pending callbacks over to its handler
        ArrayList list = new ArrayList();
        Lock lock = ((ReadWriteLock) cueQueue.lock).writeLock();
        lock.lock();
        try {
            cueQueue.loadState = 1;
            // Copying and clearing the callbacks under the write lock hands each pending callback
            // over only once. The handler then receives that copy, together with the load state,
            // outside the lock.
            list.addAll(cueQueue.callbacks);
            cueQueue.callbacks.clear();
        } finally {
            Lock lock2 = ((ReadWriteLock) cueQueue.lock).writeLock();
            lock2.unlock();
        }
        Handler handler = cueQueue.handler;
        handler.post(new O.a_2(list, cueQueue.loadState, null));
    }
}
