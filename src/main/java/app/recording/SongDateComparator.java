package app.recording;

import java.util.Comparator;

public final class SongDateComparator implements Comparator {
    @Override
    public final int compare(Object a, Object b) {
        // Compares b to a, so songs sort newest date first.
        Long l = ((SeparatedSong) b).date;
        Long l2 = ((SeparatedSong) a).date;
        if (l == l2) return 0;
        return l.compareTo(l2);
    }
}
