package app.recording;

import android.content.Context;

import app.account.AccountRepository;

public final class FetchStatusJob extends r3.g_2 implements x3.p_2 {
    public final Context $context;
    public final String $id;

    public FetchStatusJob(Context context, String id, p3.c_2 completion) {
        super(2, completion);
        this.$context = context;
        this.$id = id;
    }

    @Override
    public final Object f(Object scope, Object completion) {
        return ((FetchStatusJob) h(scope, (p3.c_2) completion)).i(m3.g_2.a);
    }

    @Override
    public final p3.c_2 h(Object value, p3.c_2 completion) {
        return new FetchStatusJob(this.$context, this.$id, completion);
    }

    @Override
    public final Object i(Object result) {
        a.a_2.S(result);
        String tokenSync = AccountRepository.getTokenSync(this.$context);
        if (tokenSync == null) {
            // A missing token gives this error without opening a connection.
            return new ErrorResult("sesion_invalida");
        }
        // The id is appended to the query unencoded, so it must already be valid in a URL query.
        return SeparadorClient.parseStatus(SeparadorClient.readJsonResponse(SeparadorClient.openAuthorizedConnection("/api/acuafy/separar/estado?id=" + this.$id, tokenSync)));
    }
}
