/*
 * Coroutine body that asks the separation service for the state of job $id with the stored account
 * token. It returns whatever SeparadorClient.parseStatus makes of the JSON reply. Without a token
 * it sends nothing and returns an ErrorResult carrying "sesion_invalida", so callers get a status
 * object on that path as well.
 */
package app.recording;

import android.content.Context;

import app.account.AccountRepository;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class FetchStatusJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context $context;
    public final String $id;

    public FetchStatusJob(Context context, String id, Continuation completion) {
        super(2, completion);
        this.$context = context;
        this.$id = id;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((FetchStatusJob) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new FetchStatusJob(this.$context, this.$id, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        String token = AccountRepository.getToken(this.$context);
        if (token == null) {
            return new ErrorResult("sesion_invalida");
        }
        // The id is appended to the query string as given, with no URL encoding, and any exception
        // from the request reaches the caller unchanged.
        return SeparadorClient.parseStatus(SeparadorClient.readJsonResponse(SeparadorClient.openAuthorizedConnection("/api/acuafy/separar/estado?id=" + this.$id, token)));
    }
}
