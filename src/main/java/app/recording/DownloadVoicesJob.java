/*
 * Runs as a coroutine body that fetches the stems listed in SeparadorClient.VOCES_DETALLE for one
 * song, one at a time and in list order, into that song's separation folder as "<stem>.mp3". It
 * needs a stored account token and returns "sesion_invalida" without one. The result is the error
 * code of the first failing download, after which later stems are not tried, or null once the list
 * runs out.
 */
package app.recording;

import android.content.Context;

import java.io.File;
import java.util.Iterator;

import app.account.AccountRepository;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/** Downloads every detailed voice stem that is not yet stored locally. */
public final class DownloadVoicesJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context $context;
    public final String $id;

    public DownloadVoicesJob(Context context, String id, Continuation completion) {
        super(2, completion);
        this.$context = context;
        this.$id = id;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((DownloadVoicesJob) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new DownloadVoicesJob(this.$context, this.$id, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        Context context = this.$context;
        String token = AccountRepository.getToken(context);
        if (token == null) {
            return "sesion_invalida";
        }
        String songId = this.$id;
        File separationDir = SeparadorClient.getSeparationDir(context, songId);
        Iterator iterator = SeparadorClient.VOCES_DETALLE.iterator();
        String error;
        do {
            if (!iterator.hasNext()) {
                // Null here means no download in this run returned an error, which includes the
                // case of an empty stem list.
                return null;
            }
            String stem = (String) iterator.next();
            File file = new File(separationDir, stem + ".mp3");
            error = null;
            // A file that exists but has length 0 is downloaded again, while one with data is
            // kept, so running the job again only fills the gaps.
            if (!file.isFile() || file.length() <= 0L) {
                error = SeparadorClient.downloadStem(songId, stem, token, file);
            }
        } while (error == null);
        return error;
    }
}
