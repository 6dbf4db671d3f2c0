/*
 * Turns a tapped search result into a download action, with kind choosing the branch: 0 queues an
 * MP3 download at once, 1 launches ShowQualityDialogCoroutine, and any other value opens a dialog
 * offering a 4-track or 6-track download-and-separate job that DialogClickHandler carries out.
 * Each branch first needs the owning SearchFragment to be attached. When getContext() returns null
 * the call does nothing and still returns Unit.
 */
package app.ui.fragments;

import android.content.Context;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwnerKt;

import app.model.SearchResult;
import app.recording.DialogClickHandler;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import download.DownloadManager;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import java.util.ArrayList;

public final class DownloadResultHandler implements Function1 {
    /**
     * Set at construction. Only 0 and 1 have their own branch, so every other value, negative ones
     * included, gets the separation dialog.
     */
    public final int kind;
    public final SearchFragment owner;

    public DownloadResultHandler(SearchFragment fragment, int kind) {
        this.kind = kind;
        this.owner = fragment;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                SearchResult result = (SearchResult) obj;
                Intrinsics.checkNotNullParameter(result, "result");
                Context ctx = this.owner.getContext();
                if (ctx != null) {
                    // The application context is used rather than the fragment's, since it stays
                    // valid after the fragment detaches.
                    Context context = ctx.getApplicationContext();
                    if (context != null) {
                        // Duration 0 is Toast.LENGTH_SHORT; the toast is shown before the download
                        // is queued.
                        Toast.makeText(context, "Descargando MP3: " + result.title, 0).show();
                        DownloadManager.enqueue(context, result, null);
                    }
                }
                break;
            case 1:
                SearchResult track = (SearchResult) obj;
                Intrinsics.checkNotNullParameter(track, "result");
                SearchFragment searchFragment = this.owner;
                Context ctx2 = searchFragment.getContext();
                if (ctx2 != null) {
                    Context appContext = ctx2.getApplicationContext();
                    // lifecycleScope belongs to the fragment, not its view, so the coroutine is
                    // cancelled when the fragment is destroyed. The coroutine receives both ctx2,
                    // the fragment's context, and appContext, the application one.
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(searchFragment), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new ShowQualityDialogCoroutine(track, ctx2, searchFragment, appContext).invoke(continuation));
                }
                break;
            default:
                SearchResult result2 = (SearchResult) obj;
                Intrinsics.checkNotNullParameter(result2, "result");
                Context ctx3 = this.owner.getContext();
                if (ctx3 != null) {
                    Context context2 = ctx3.getApplicationContext();
                    String[] parts = new String[2];
                    parts[0] = result2.artist;
                    String title = parts[1] = result2.title;
                    // keep only the non-blank parts of "artist - title"
                    Iterable partList = CollectionsKt.listOf(parts);
                    ArrayList<Object> nonBlank = new ArrayList<>();
                    for (Object part : partList) {
                        if (!StringsKt.isBlank((String) part)) {
                            nonBlank.add(part);
                        }
                    }
                    // Joins with no prefix or suffix and a limit of -1, so nothing is cut. Artist
                    // "Band" and title "Song" give "Band - Song", and a blank artist leaves just
                    // "Song". The label goes to DialogClickHandler, while the dialog title shows
                    // the title alone.
                    String label = CollectionsKt.joinToString(nonBlank, " - ", "", "", -1, "...", null);
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(ctx3).setTitle("Bajar y separar «" + title + "»");
                    // setItems hands DialogClickHandler the tapped row index, 0 for four tracks
                    // and 1 for six, and the dialog closes on that tap. The trailing 6 is passed
                    // as it stands.
                    builder.setItems(new CharSequence[]{"4 pistas: voz, batería, bajo y otros", "6 pistas: también guitarra y piano (tarda más)"}, new DialogClickHandler(context2, result2, label, 6));
                    builder.setNegativeButton("Cancelar", null);
                    builder.show();
                }
                break;
        }
        return Unit.INSTANCE;
    }
}
