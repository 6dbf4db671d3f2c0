package app.recording;

import android.content.Context;

import java.util.Iterator;

public final class ContextContinuation extends r3.c_2 {
    public final SongLibrary source;

    public SeparatedSong song;
    public int state;

    public Iterator iterator;
    public Context activity;
    public int label;

    public ContextContinuation(SongLibrary songLibrary, r3.c_2 completion) {
        super(completion);
        this.source = songLibrary;
    }

    public Object result;

    @Override
    public final Object i(Object value) {
        this.result = value;
        // Stores the resumed value, sets the label's sign bit, and re-enters refreshTitles with
        // this object.
        this.label |= Integer.MIN_VALUE;
        return source.refreshTitles(null, this);
    }
}
