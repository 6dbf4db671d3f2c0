/*
 * Progress callback for one download row: each call takes a progress value and writes, through the
 * database DAO, a copy of the captured entity that carries that value.
 */
package download;

import db.downloads.DownloadEntity;
import db.downloads.DownloadsDatabase;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class DownloadProgressUpdater implements Function1<Integer, Unit> {

    public final int variant;

    public final DownloadsDatabase database;

    public final DownloadEntity entity;

    public DownloadProgressUpdater(DownloadsDatabase database, DownloadEntity entity, int variant) {
        this.variant = variant;
        this.database = database;
        this.entity = entity;
    }

    /** The progress updater for one download row (variant 0). */
    public DownloadProgressUpdater(DownloadsDatabase database, DownloadEntity entity) {
        this(database, entity, 0);
    }

    @Override
    public final Unit invoke(Integer obj) {
        int progress = (Integer) obj;
        switch (this.variant) {
            case 0:
                // Every write starts from the entity captured at construction. Successive updates
                // therefore differ only in progress, and none of them reflects later changes made
                // to that row elsewhere.
                this.database.dao.update(DownloadEntity.copy(this.entity, null, null, null, null, progress, 767));
                return Unit.INSTANCE;
            default:
                this.database.dao.update(DownloadEntity.copy(this.entity, null, null, null, null, progress, 767));
                return Unit.INSTANCE;
        }
    }
}
