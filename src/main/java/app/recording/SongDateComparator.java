/*
 * Orders SeparatedSong values by date, descending, so the newest comes first in a sorted list.
 */
package app.recording;

import java.util.Comparator;

public final class SongDateComparator implements Comparator {
    @Override
    public final int compare(Object a, Object b) {
        Long dateB = ((SeparatedSong) b).date;
        Long dateA = ((SeparatedSong) a).date;
        if (dateB == dateA) return 0;
        // Comparing b to a reverses the natural ascending order.
        return dateB.compareTo(dateA);
    }
}
