package app.recording;

import kotlin.Pair;

/** Tabla fija: (número, bandera) -> fila de seis enteros. */
public abstract class ChordShapes {
    /**
     * Only the eight listed (number, flag) pairs have a row. Each row holds exactly six values
     * between -1 and 3.
     */
    public static final Object openShapes = kotlin.collections.MapsKt.mapOf(new Pair[]{new Pair(new Pair(0, false), new int[]{-1, 3, 2, 0, 1, 0}), new Pair(new Pair(2, false), new int[]{-1, -1, 0, 2, 3, 2}), new Pair(new Pair(2, true), new int[]{-1, -1, 0, 2, 3, 1}), new Pair(new Pair(4, false), new int[]{0, 2, 2, 1, 0, 0}), new Pair(new Pair(4, true), new int[]{0, 2, 2, 0, 0, 0}), new Pair(new Pair(7, false), new int[]{3, 2, 0, 0, 0, 3}), new Pair(new Pair(9, false), new int[]{-1, 0, 2, 2, 2, 0}), new Pair(new Pair(9, true), new int[]{-1, 0, 2, 2, 1, 0})});
}
