/*
 * Runs an Mp3ConversionTask with a fixed 192k bitrate on the IO dispatcher through withContext,
 * and returns its Boolean result to the suspended caller.
 */
package app.conversion;

import android.content.Context;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

public final class Mp3Converter {
    public static Object convert(String inputPath, String outputPath, Context context, String title, String artist, Continuation continuation) {
        return BuildersKt.withContext(Dispatchers.getIO(), new Mp3ConversionTask(inputPath, outputPath, "192k", title, artist, context, null), continuation);
    }
}
