package app.recording;

import kotlin.Pair;

/** Formas abiertas de acordes de guitarra: (raíz, menor) -> traste de cada una de las seis cuerdas. */
public abstract class ChordShapes {
    /**
     * Only the eight listed (root, minor) chords have an open shape. Each holds the frets of the
     * six strings, low E first, between -1 (string not played) and 3.
     */
    public static final Object openShapes = kotlin.collections.MapsKt.mapOf(new Pair[]{new Pair(new Pair(0, false), new int[]{-1, 3, 2, 0, 1, 0}), new Pair(new Pair(2, false), new int[]{-1, -1, 0, 2, 3, 2}), new Pair(new Pair(2, true), new int[]{-1, -1, 0, 2, 3, 1}), new Pair(new Pair(4, false), new int[]{0, 2, 2, 1, 0, 0}), new Pair(new Pair(4, true), new int[]{0, 2, 2, 0, 0, 0}), new Pair(new Pair(7, false), new int[]{3, 2, 0, 0, 0, 3}), new Pair(new Pair(9, false), new int[]{-1, 0, 2, 2, 2, 0}), new Pair(new Pair(9, true), new int[]{-1, 0, 2, 2, 1, 0})});
}
