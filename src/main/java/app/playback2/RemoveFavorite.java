package app.playback2;

import db.downloads.DownloadsDatabase;

import app.model.SearchResult;

import repository.DownloadRepository;

/**
 * Deletes the favorites row with the result's id. An id that is not stored deletes nothing and
 * raises no error.
 */
public final class RemoveFavorite extends r3.g_2 implements x3.p_2 {
    public final DownloadsDatabase database;
    public final SearchResult favorite;

    public RemoveFavorite(DownloadsDatabase downloadsDatabase, SearchResult searchResult, p3.c_2 continuation) {
        super(2, continuation);
        this.database = downloadsDatabase;
        this.favorite = searchResult;
    }

    @Override
    public final Object f(Object scope, Object continuation) {
        // The result of i is dropped and unit is always returned.
        RemoveFavorite removeFavorite = (RemoveFavorite) h((G3.s) scope, (p3.c_2) continuation);
        m3.g_2 unit = m3.g_2.a;
        removeFavorite.i(unit);
        return unit;
    }

    @Override
    public final p3.c_2 h(Object value, p3.c_2 continuation) {
        return new RemoveFavorite(this.database, this.favorite, continuation);
    }

    @Override
    public final Object i(Object result) {
        a.a_2.S(result);
        DownloadRepository dao = this.database.dao;
        // The id is bound as an argument rather than concatenated, so its characters are never
        // parsed as SQL.
        String[] args = new String[] {this.favorite.id};
        ((DownloadsDatabase) dao.helper).getWritableDatabase().delete("favorites", "id = ?", args);
        return m3.g_2.a;
    }
}
