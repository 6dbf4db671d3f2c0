package app.ui.fragments;

import android.content.Context;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwnerKt;

import app.checks.ThreadUtil;
import app.coroutines.Coroutines;
import app.functions.ProgressListener;
import app.result.Done;
import db.DatabaseProvider;
import db.downloads.DownloadEntity;
import db.downloads.DownloadsDatabase;
import download.ConvertTask;
import download.DownloadManager;

/**
 * Row callback for DownloadsFragment. Kind 1 starts an MP3 conversion; kind 0 and every other kind
 * run SaveAndShowCoroutine.
 */
public final class ItemActionHandler implements ProgressListener {
    public final DownloadsDatabase database;
    public final DownloadsFragment fragment;
    public final int kind;

    public ItemActionHandler(DownloadsFragment downloadsFragment, DownloadsDatabase downloadsDatabase, int i) {
        this.kind = i;
        this.fragment = downloadsFragment;
        this.database = downloadsDatabase;
    }

    @Override
    public final Object invoke(Object obj) {
        Done unit = Done.INSTANCE;
        int i = this.kind;
        DownloadEntity downloadEntity = (DownloadEntity) obj;
        switch (i) {
            case 0:
                ThreadUtil.checkParameterNotNull(downloadEntity, "entity");
                DownloadsDatabase downloadsDatabase = this.database;
                DownloadsFragment downloadsFragment = this.fragment;
                Context context = downloadsFragment.getContext();
                // Does nothing when the fragment is detached or has no application context.
                if (context != null) {
                    Context applicationContext = context.getApplicationContext();
                    if (applicationContext != null) {
                        // Passes the application context so the coroutine does not hold the
                        // activity. It runs in the fragment's lifecycle scope, so it stops when
                        // the fragment is destroyed.
                        Coroutines.launch(LifecycleOwnerKt.getLifecycleScope(downloadsFragment), null, new SaveAndShowCoroutine(downloadsFragment, downloadsDatabase, applicationContext, downloadEntity, null), 3);
                    }
                }
                break;
            case 1:
                ThreadUtil.checkParameterNotNull(downloadEntity, "entity");
                DownloadsFragment downloadsFragment2 = this.fragment;
                Context context2 = downloadsFragment2.getContext();
                if (context2 != null) {
                    Context applicationContext2 = context2.getApplicationContext();
                    if (applicationContext2 != null) {
                        // Feedback is shown right away, before the conversion has started.
                        Toast.makeText(applicationContext2, "Iniciando conversión a MP3: " + downloadEntity.title, 0).show();
                        DownloadsDatabase downloadsDatabase2 = this.database;
                        DelegatingAction delegatingAction = new DelegatingAction(downloadsFragment2, 0, downloadsDatabase2);
                        Context applicationContext3 = applicationContext2.getApplicationContext();
                        DatabaseProvider provider = DownloadsDatabase.INSTANCE;
                        ThreadUtil.checkNotNull(applicationContext3);
                        // The conversion uses the provider's database instance, while the list
                        // reload below uses the one given to this handler.
                        DownloadsDatabase downloadsDatabaseA = provider.get(applicationContext3);
                        // The id is added before launching, so it is already in activeIds when the
                        // task starts and when the list reloads just below.
                        DownloadManager.activeIds.add(downloadEntity.id);
                        // Runs in DownloadManager.scope, not the fragment's lifecycle scope, so
                        // leaving the screen does not cancel the conversion.
                        Coroutines.launch(DownloadManager.scope, null, new ConvertTask(downloadsDatabaseA, downloadEntity, applicationContext3, delegatingAction, null), 3);
                        // Reloads immediately without waiting for the conversion, so the list
                        // shows the item's state at launch time.
                        downloadsFragment2.loadDownloads(downloadsDatabase2);
                    }
                }
                break;
            default:
                ThreadUtil.checkParameterNotNull(downloadEntity, "entity");
                DownloadsDatabase downloadsDatabase3 = this.database;
                DownloadsFragment downloadsFragment4 = this.fragment;
                Context context3 = downloadsFragment4.getContext();
                if (context3 != null) {
                    Context applicationContext4 = context3.getApplicationContext();
                    if (applicationContext4 != null) {
                        Coroutines.launch(LifecycleOwnerKt.getLifecycleScope(downloadsFragment4), null, new SaveAndShowCoroutine(downloadsFragment4, downloadsDatabase3, applicationContext4, downloadEntity, null), 3);
                    }
                }
                break;
        }
        return unit;
    }
}
