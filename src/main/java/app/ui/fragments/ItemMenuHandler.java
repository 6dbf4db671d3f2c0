package app.ui.fragments;

import android.content.Context;

import app.checks.ThreadUtil;
import app.collections.CollectionUtil;
import app.collections.IterableUtil;
import app.dialog.DialogBuilder;
import app.functions.ProgressListener;
import app.recording.DialogClickHandler;
import app.result.Done;
import app.text.StringUtil;
import db.downloads.DownloadEntity;

import java.io.File;
import java.util.ArrayList;

/**
 * Row callback for DownloadsFragment. Kind 1 offers stem separation; every other kind opens the
 * download.
 */
public final class ItemMenuHandler implements ProgressListener {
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
                ThreadUtil.checkParameterNotNull(downloadEntity, "entity");
                downloadsFragment.openDownload(downloadEntity);
                break;
            case 1:
                ThreadUtil.checkParameterNotNull(downloadEntity, "entity");
                Context context = downloadsFragment.getContext();
                if (context != null) {
                    // Picks the audio source: mp3Path when it names an existing file, otherwise
                    // originalPath. For example, a set mp3Path whose file was deleted falls back
                    // to originalPath. The result can still be null if originalPath is null.
                    String str = downloadEntity.mp3Path;
                    if (str != null) {
                        if (!new File(str).isFile()) {
                            str = null;
                        }
                        if (str == null) {
                            str = downloadEntity.originalPath;
                        }
                    } else {
                        str = downloadEntity.originalPath;
                    }
                    String str2 = downloadEntity.title;
                    // Builds the label as "artist - title", leaving out blank parts. "A" and "B"
                    // give "A - B"; a blank artist gives just "B".
                    Iterable listU = CollectionUtil.nonNullList(new String[]{downloadEntity.artist, str2});
                    ArrayList arrayList = new ArrayList();
                    for (Object obj2 : listU) {
                        if (!StringUtil.isBlank((String) obj2)) {
                            arrayList.add(obj2);
                        }
                    }
                    String strE0 = IterableUtil.join(arrayList, " - ", null, null, null, 62);
                    DialogBuilder dialogBuilder = new DialogBuilder(context);
                    // Two choices: 4 or 6 stems. DialogClickHandler receives the chosen index
                    // together with the path and label.
                    dialogBuilder.setTitle("Separar «" + str2 + "»").setItems((CharSequence[]) new String[]{"4 pistas: voz, batería, bajo y otros", "6 pistas: también guitarra y piano (tarda más)"}, new DialogClickHandler(context, str, strE0)).show();
                }
                break;
            default:
                ThreadUtil.checkParameterNotNull(downloadEntity, "entity");
                downloadsFragment.openDownload(downloadEntity);
                break;
        }
        return Done.INSTANCE;
    }
}
