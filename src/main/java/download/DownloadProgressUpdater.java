package download;

import db.downloads.DownloadEntity;
import db.downloads.DownloadsDatabase;

public final class DownloadProgressUpdater implements x3.l {

    public final int variant;

    public final DownloadsDatabase database;

    public final DownloadEntity entity;

    public DownloadProgressUpdater(DownloadsDatabase database, DownloadEntity entity, int variant) {
        this.variant = variant;
        this.database = database;
        this.entity = entity;
    }

    @Override
    public final Object b(Object obj) {
        int progress = (Integer) obj;
        switch (this.variant) {
            case 0:
                this.database.dao.update(DownloadEntity.copy(this.entity, null, null, null, null, progress, 767));
                return m3.g_2.a;
            default:
                this.database.dao.update(DownloadEntity.copy(this.entity, null, null, null, null, progress, 767));
                return m3.g_2.a;
        }
    }
}
