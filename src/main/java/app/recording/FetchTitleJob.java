package app.recording;

import android.content.Context;

import java.net.HttpURLConnection;

import app.account.AccountRepository;

public final class FetchTitleJob extends r3.g_2 implements x3.p_2 {
    public final Context $context;
    public final String $id;

    public FetchTitleJob(Context context, String id, p3.c_2 completion) {
        super(2, completion);
        this.$context = context;
        this.$id = id;
    }

    @Override
    public final Object f(Object scope, Object completion) {
        return ((FetchTitleJob) h(scope, (p3.c_2) completion)).i(m3.g_2.a);
    }

    @Override
    public final p3.c_2 h(Object value, p3.c_2 completion) {
        return new FetchTitleJob(this.$context, this.$id, completion);
    }

    @Override
    public final Object i(Object result) {
        a.a_2.S(result);
        String tokenSync = AccountRepository.getTokenSync(this.$context);
        if (tokenSync == null) {
            // No token gives null, the same result as having no title.
            return null;
        }
        // Same status endpoint as FetchStatusJob, but only titulo is read.
        HttpURLConnection openAuthorizedConnection = SeparadorClient.openAuthorizedConnection("/api/acuafy/separar/estado?id=".concat(this.$id), tokenSync);
        try {
            String optString = SeparadorClient.readJsonResponse(openAuthorizedConnection).optString("titulo");
            // Any title that F3.g_2.d0 accepts is returned as null.
            return !F3.g_2.d0(optString) ? optString : null;
        } finally {
            // Disconnects even when reading throws. The exception still propagates.
            openAuthorizedConnection.disconnect();
        }
    }
}
