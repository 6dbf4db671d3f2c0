/*
 * Coroutine body that reads only the "titulo" field from the same status endpoint that
 * FetchStatusJob queries for job $id, and returns it as a String or null.
 */
package app.recording;

import android.content.Context;

import java.net.HttpURLConnection;

import app.account.AccountRepository;

import kotlin.text.StringsKt;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class FetchTitleJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context $context;
    public final String $id;

    public FetchTitleJob(Context context, String id, Continuation completion) {
        super(2, completion);
        this.$context = context;
        this.$id = id;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((FetchTitleJob) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new FetchTitleJob(this.$context, this.$id, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        String token = AccountRepository.getToken(this.$context);
        if (token == null) {
            // With no stored token no request is made, and the result is null, the same as for a
            // blank title.
            return null;
        }
        HttpURLConnection connection = SeparadorClient.openAuthorizedConnection("/api/acuafy/separar/estado?id=".concat(this.$id), token);
        try {
            // optString yields an empty string for a missing key, and the blank check below turns
            // that into null.
            String title = SeparadorClient.readJsonResponse(connection).optString("titulo");
            // A blank title is returned as null.
            return !StringsKt.isBlank(title) ? title : null;
        } finally {
            // disconnect runs whether reading succeeds or throws, and a thrown error still reaches
            // the caller.
            connection.disconnect();
        }
    }
}
