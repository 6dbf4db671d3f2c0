/*
 * Polls a condition every 20 ms, idling the main looper between checks, and fails the test with
 * the given description once the limit passes (60 seconds by default).
 */
package com.lorvevik.app;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;
import org.robolectric.shadows.ShadowLooper;

/** Runs the main looper until the condition holds; background work runs on real threads. */
public final class Wait {
    private Wait() {
    }

    public static void until(String what, BooleanSupplier condition) {
        until(what, 60000, condition);
    }

    public static void until(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            // The deadline is checked only after a false result, so a condition that is already
            // true returns at once, whatever millis is.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                // The sleep gives background threads time to make progress between looper passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
