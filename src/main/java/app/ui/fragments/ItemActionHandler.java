/*
 * Performs row actions for DownloadsFragment against a database chosen by the caller. Deletion
 * runs DeleteAndReloadCoroutine on the fragment's lifecycleScope. Conversion is launched on
 * DownloadManager.scope and recorded in DownloadManager.activeIds, so its job does not belong to
 * the fragment's lifecycle. Every branch needs both a context and an application context, and it
 * does nothing when the fragment is detached.
 */
package app.ui.fragments;

import android.content.Context;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwnerKt;

import db.DatabaseProvider;
import db.downloads.DownloadEntity;
import db.downloads.DownloadsDatabase;
import download.ConvertTaskKt;
import download.DownloadManager;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Row callback for DownloadsFragment. Kind 1 starts an MP3 conversion; kind 0 and every other kind
 * run DeleteAndReloadCoroutine.
 */
public final class ItemActionHandler implements Function1 {
    /**
     * Used for deletion and for reloading the list. The conversion task instead gets its own
     * instance from DownloadsDatabase.cache.
     */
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
        Unit unit = Unit.INSTANCE;
        int i = this.kind;
        DownloadEntity downloadEntity = (DownloadEntity) obj;
        switch (i) {
            case 0:
                Intrinsics.checkNotNullParameter(downloadEntity, "entity");
                DownloadsDatabase downloadsDatabase = this.database;
                DownloadsFragment downloadsFragment = this.fragment;
                Context context = downloadsFragment.getContext();
                // Either null check failing means the fragment is detached, and the tap is dropped
                // without feedback.
                if (context != null) {
                    Context applicationContext = context.getApplicationContext();
                    if (applicationContext != null) {
                        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(downloadsFragment), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new DeleteAndReloadCoroutine(downloadsFragment, downloadsDatabase, applicationContext, downloadEntity).invoke(continuation));
                    }
                }
                break;
            case 1:
                Intrinsics.checkNotNullParameter(downloadEntity, "entity");
                DownloadsFragment downloadsFragment2 = this.fragment;
                Context context2 = downloadsFragment2.getContext();
                if (context2 != null) {
                    Context applicationContext2 = context2.getApplicationContext();
                    if (applicationContext2 != null) {
                        // A short toast names the title as soon as the conversion is requested,
                        // before any work has run.
                        Toast.makeText(applicationContext2, "Iniciando conversión a MP3: " + downloadEntity.title, 0).show();
                        DownloadsDatabase downloadsDatabase2 = this.database;
                        // Built with kind 0 and the same database as this handler, then passed as
                        // the final callback argument to convertTask.
                        DelegatingAction delegatingAction = new DelegatingAction(downloadsFragment2, 0, downloadsDatabase2);
                        Context applicationContext3 = applicationContext2.getApplicationContext();
                        DatabaseProvider provider = DownloadsDatabase.cache;
                        Intrinsics.checkNotNull(applicationContext3);
                        // The task writes through whatever instance the cache holds for the
                        // application context, not necessarily this.database.
                        DownloadsDatabase providerDatabase = provider.getInstance(applicationContext3);
                        // The id is added before the launch, so anything that reads activeIds
                        // already sees the item while the task is starting.
                        DownloadManager.activeIds.add(downloadEntity.id);
                        // Launched on DownloadManager.scope rather than lifecycleScope, so leaving
                        // the screen does not cancel the conversion.
                        BuildersKt.launch(DownloadManager.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> ConvertTaskKt.convertTask(providerDatabase, downloadEntity, applicationContext3, delegatingAction, continuation));
                        // Reloads immediately without waiting for the task, so the list can be
                        // drawn before the conversion has changed anything.
                        downloadsFragment2.loadDownloads(downloadsDatabase2);
                    }
                }
                break;
            default:
                Intrinsics.checkNotNullParameter(downloadEntity, "entity");
                DownloadsDatabase downloadsDatabase3 = this.database;
                DownloadsFragment downloadsFragment4 = this.fragment;
                Context context3 = downloadsFragment4.getContext();
                if (context3 != null) {
                    Context applicationContext4 = context3.getApplicationContext();
                    if (applicationContext4 != null) {
                        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(downloadsFragment4), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new DeleteAndReloadCoroutine(downloadsFragment4, downloadsDatabase3, applicationContext4, downloadEntity).invoke(continuation));
                    }
                }
                break;
        }
        return unit;
    }
}
