/*
 * Immutable pair of a list of items and a start index, with value equality and hashing.
 */
package app.playback;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class Queue {

    public final List items;
    /**
     * Not checked against the list size, so any int is accepted.
     */
    public final int startIndex;

    public Queue(int startIndex, List items) {
        // The list reference is kept as given, so later changes to that list show through this
        // queue.
        this.items = items;
        this.startIndex = startIndex;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Queue)) return false;
        Queue queue = (Queue) other;
        // areEqual compares the lists null-safely with equals, so two queues with equal contents
        // and the same start index are equal.
        return Intrinsics.areEqual(this.items, queue.items) &&
               this.startIndex == queue.startIndex;
    }

    @Override
    public int hashCode() {
        int result = items.hashCode();
        result = 31 * result + Integer.hashCode(startIndex);
        return result;
    }

    @Override
    public String toString() {
        return "Queue(items=" + items + ", startIndex=" + startIndex + ")";
    }
}
