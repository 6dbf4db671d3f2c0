/*
 * Removes one id from every saved song list, then deletes that id's separation folder. The lists
 * are rewritten first, so the id leaves them even when some files cannot be removed. The body runs
 * without suspending and returns a Boolean that is true unless some file or folder is still there
 * afterwards.
 */
package app.recording;

import android.content.Context;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.io.FilesKt;

/**
 * Actualiza con {@code id} cada lista guardada y borra la carpeta de separación de {@code id};
 * devuelve si todo lo de la carpeta quedó borrado.
 */
public final class DeleteTracksCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;
    public final String id;

    public DeleteTracksCoroutine(Context context, String id, Continuation continuation) {
        super(2, continuation);
        this.context = context;
        this.id = id;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((DeleteTracksCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new DeleteTracksCoroutine(this.context, this.id, continuation);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        ResultKt.throwOnFailure($result);
        Context context = this.context;
        String id = this.id;
        Map lists = SongLists.loadLists(context);
        // Sizes the new map for the same number of lists, and LinkedHashMap keeps the lists in
        // their loaded order.
        Map updated = new LinkedHashMap(MapsKt.mapCapacity(lists.size()));
        for (Object element : lists.entrySet()) {
            Map.Entry entry = (Map.Entry) element;
            // minus drops only the first occurrence of id, and a list that never held it is saved
            // as it was; an empty list stays empty.
            updated.put(entry.getKey(), CollectionsKt.minus((List) entry.getValue(), id));
        }
        SongLists.saveLists(context, updated);
        File dir = SeparadorClient.getSeparationDir(context, id);
        boolean successfulDeletion = true;
        // A folder that does not exist counts as success, so the result stays true.
        if (dir.exists()) {
            // walkBottomUp visits the contents before their folder, so each folder is already
            // emptied when its own delete is tried.
            Iterator iterator = FilesKt.walkBottomUp(dir).iterator();
            // Sigue borrando aunque algún archivo falle; el resultado queda en false.
            while (iterator.hasNext()) {
                File it = (File) iterator.next();
                // A file counts as deleted if delete succeeds or if it no longer exists; once any
                // entry fails, the && keeps the result false.
                successfulDeletion = (it.delete() || !it.exists()) && successfulDeletion;
            }
        }
        return successfulDeletion;
    }
}
