package app.playback2;

import db.downloads.DownloadsDatabase;

import app.model.SearchResult;

/**
 * Returns whatever findById gives for the song's id. Nothing is written.
 */
public final class LoadItem extends r3.g_2 implements x3.p_2 {
    public final DownloadsDatabase database;
    public final SearchResult song;

    public LoadItem(DownloadsDatabase downloadsDatabase, SearchResult searchResult, p3.c_2 continuation) {
        super(2, continuation);
        this.database = downloadsDatabase;
        this.song = searchResult;
    }

    @Override
    public final Object f(Object scope, Object continuation) {
        // Unlike AddFavorite, f hands i's result back to the caller.
        return ((LoadItem) h((G3.s) scope, (p3.c_2) continuation)).i(m3.g_2.a);
    }

    @Override
    public final p3.c_2 h(Object value, p3.c_2 continuation) {
        return new LoadItem(this.database, this.song, continuation);
    }

    @Override
    public final Object i(Object result) {
        a.a_2.S(result);
        return this.database.dao.findById(this.song.id);
    }
}
