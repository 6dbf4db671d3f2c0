package app.dallavex;

import android.content.Context;

public final class Mp3ConvertKt {
    public static Object convert(String inputPath, String outputPath, Context context, String title, String artist, r3.g_2 continuation) {
        N3.e_2 dispatcher = G3.D_2.a;
        // The bitrate is always 192k, and the task is created with a null continuation.
        return G3.v_2.q(N3.d_2.p, new Mp3ConversionTask(inputPath, outputPath, "192k", title, artist, context, null), continuation);
    }
}
