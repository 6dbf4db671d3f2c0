package com.lorvevik.app.util;

import kotlin.text.StringsKt;

/**
 * Video id rules shared by the stream resolvers.
 */
public final class StreamUtil {

    private StreamUtil() {
    }

    /**
     * The id of a watch ("v="), youtu.be, /shorts/ or /embed/ link, or of a "yt_" library id. The
     * first rule that matches wins; any other text is returned trimmed, without the prefix.
     */
    public static String extractVideoId(String videoIdOrUrl) {
        String id = StringsKt.trim((CharSequence) videoIdOrUrl).toString();
        if (StringsKt.contains((CharSequence) id, "v=", false)) {
            id = before(after(id, "v="), "&");
        } else {
            for (String marker : new String[]{"youtu.be/", "/shorts/", "/embed/"}) {
                if (StringsKt.contains((CharSequence) id, marker, false)) {
                    id = before(before(after(id, marker), "?"), "&");
                    break;
                }
            }
        }
        return StringsKt.removePrefix(StringsKt.removePrefix(id, (CharSequence) "yt_"), (CharSequence) "yt_vid_");
    }

    /** The text after the first delimiter, or the whole text without one. */
    public static String after(String text, String delimiter) {
        return StringsKt.substringAfter(text, delimiter, text);
    }

    /** The text before the first delimiter, or the whole text without one. */
    public static String before(String text, String delimiter) {
        return StringsKt.substringBefore(text, delimiter, text);
    }
}
