/*
 * Row callback for DownloadsFragment, with kind choosing the action. Kind 0 and every kind other
 * than 1 open the download through openDownload. Kind 1 offers to split the audio into 4 or 6
 * tracks, giving DialogClickHandler the file path to use and an artist-title label.
 */
package app.ui.fragments;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import app.recording.DialogClickHandler;
import db.downloads.DownloadEntity;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.File;
import java.util.ArrayList;

public final class ItemMenuHandler implements Function1 {
    public final DownloadsFragment fragment;
    public final int kind;

    public ItemMenuHandler(DownloadsFragment downloadsFragment, int i) {
        this.kind = i;
        this.fragment = downloadsFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.kind;
        DownloadsFragment downloadsFragment = this.fragment;
        DownloadEntity downloadEntity = (DownloadEntity) obj;
        switch (i) {
            case 0:
                Intrinsics.checkNotNullParameter(downloadEntity, "entity");
                downloadsFragment.openDownload(downloadEntity);
                break;
            case 1:
                Intrinsics.checkNotNullParameter(downloadEntity, "entity");
                Context context = downloadsFragment.getContext();
                if (context != null) {
                    // Prefers the MP3 only when its path is set and names an existing regular
                    // file; otherwise it falls back to originalPath. For example, if the MP3 was
                    // deleted from disk, the original file is split instead.
                    String audioPath = downloadEntity.mp3Path;
                    if (audioPath != null) {
                        if (!new File(audioPath).isFile()) {
                            audioPath = null;
                        }
                        if (audioPath == null) {
                            audioPath = downloadEntity.originalPath;
                        }
                    } else {
                        audioPath = downloadEntity.originalPath;
                    }
                    String title = downloadEntity.title;
                    // Blank parts are dropped before joining. Artist "A" with title "B" gives "A -
                    // B", while a blank artist gives just "B".
                    Iterable parts = CollectionsKt.listOf(new String[]{downloadEntity.artist, title});
                    ArrayList nonBlank = new ArrayList();
                    for (Object part : parts) {
                        if (!StringsKt.isBlank((String) part)) {
                            nonBlank.add(part);
                        }
                    }
                    // A limit of -1 means every part is joined, so the "..." truncation marker
                    // never appears.
                    String label = CollectionsKt.joinToString(nonBlank, " - ", "", "", -1, "...", null);
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                    dialogBuilder.setTitle("Separar «" + title + "»").setItems((CharSequence[]) new String[]{"4 pistas: voz, batería, bajo y otros", "6 pistas: también guitarra y piano (tarda más)"}, new DialogClickHandler(context, audioPath, label)).show();
                }
                break;
            default:
                Intrinsics.checkNotNullParameter(downloadEntity, "entity");
                downloadsFragment.openDownload(downloadEntity);
                break;
        }
        return Unit.INSTANCE;
    }
}
