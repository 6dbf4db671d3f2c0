/*
 * Holds the display labels for the separated stems and a helper that turns a title into a usable
 * file name.
 */
package app.recording;

import java.util.LinkedHashMap;
import java.util.regex.Pattern;

import kotlin.text.StringsKt;

public final class FileNames {
    /** Stem keys mapped to their display labels. */
    public static final Object TRACK_LABELS;

    static {
        // A LinkedHashMap keeps the stems in insertion order when the map is iterated.
        LinkedHashMap<String, String> labels = new LinkedHashMap<>();
        labels.put("voz", "Voz");
        labels.put("bateria", "Batería");
        labels.put("bajo", "Bajo");
        labels.put("guitarra", "Guitarra");
        labels.put("piano", "Piano");
        labels.put("otros", "Otros");
        labels.put("voz_principal", "Voz principal");
        labels.put("coros", "Coros");
        TRACK_LABELS = labels;
    }

    /**
     * Blank input becomes the default name, each of \ / : * ? " < > | becomes an underscore, and
     * the result is cut to 80 characters, so "a/b:c" gives "a_b_c".
     */
    public static final String sanitizeFileName(String str) {
        if (StringsKt.isBlank(str)) {
            str = "ACUAFY";
        }
        Pattern pattern = Pattern.compile("[\\\\/:*?\"<>|]");
        String replaced = pattern.matcher(str).replaceAll("_");
        return StringsKt.take(replaced, 80);
    }
}
