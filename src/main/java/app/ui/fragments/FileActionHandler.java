/*
 * Row callback that ConversionFragment hands to its DownloadItemAdapter, with kind choosing the
 * action. Kind 0 plays the tapped entity as part of a queue built from the fragment's current
 * items. Any other kind starts converting the entity through convertEntity.
 */
package app.ui.fragments;

import android.content.Context;
import android.widget.Toast;

import app.playback.Queue;
import db.downloads.DownloadEntity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class FileActionHandler implements Function1 {
    public final ConversionFragment fragment;
    public final int kind;

    public FileActionHandler(ConversionFragment conversionFragment, int i) {
        this.kind = i;
        this.fragment = conversionFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        ConversionFragment conversionFragment = this.fragment;
        int i = this.kind;
        DownloadEntity downloadEntity = (DownloadEntity) obj;
        switch (i) {
            case 0:
                Intrinsics.checkNotNullParameter(downloadEntity, "entity");
                Context context = conversionFragment.getContext();
                // A null context means the fragment is detached, so the tap is ignored.
                if (context != null) {
                    // A null queue means there is no playable file for the entity. That case shows
                    // a short toast instead of opening the player.
                    Queue queue = TabHelpers.queueFor(conversionFragment.items, downloadEntity);
                    if (queue == null) {
                        Toast.makeText(context, "El archivo no existe o está incompleto", 0).show();
                    } else {
                        android.support.v4.media.session.PlayerLauncher.openPlayer(context, queue.items, queue.startIndex);
                    }
                }
                break;
            default:
                Intrinsics.checkNotNullParameter(downloadEntity, "entity");
                conversionFragment.convertEntity(downloadEntity);
                break;
        }
        return unit;
    }
}
