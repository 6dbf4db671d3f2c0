package app.recording;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LyricsParser {
    /** Returns null when the answer is not ok, has no lines or is malformed. */
    public static Lyrics parse(String str) {
        try {
            JSONObject jSONObject = new JSONObject(str);
            JSONArray lines = jSONObject.optJSONArray("lineas");
            // Requires "ok" to be true and a non-empty "lineas" array; anything else gives null.
            if (jSONObject.optBoolean("ok") && lines != null && lines.length() != 0) {
                int length = lines.length();
                ArrayList arrayList = new ArrayList(length);
                for (int i = 0; i < length; i++) {
                    // getJSONObject, getDouble and getString throw on a missing or mistyped key,
                    // so one bad line or word makes the whole result null.
                    JSONObject line = lines.getJSONObject(i);
                    JSONArray wordArray = line.optJSONArray("w");
                    // times arrive in seconds
                    long j = (long) (line.getDouble("i") * 1000);
                    long j2 = (long) (line.getDouble("f") * 1000);
                    String string = line.getString("t");
                    // A line without "w" gets an empty list.
                    List words = wordArray == null ? Collections.emptyList() : new ArrayList(wordArray.length());
                    if (wordArray != null) {
                        int length2 = wordArray.length();
                        for (int i2 = 0; i2 < length2; i2++) {
                            // each word is [start, end, text]
                            JSONArray word = wordArray.getJSONArray(i2);
                            long j3 = (long) (word.getDouble(0) * 1000);
                            long j4 = (long) (word.getDouble(1) * 1000);
                            String string2 = word.getString(2);
                            ((ArrayList) words).add(new LyricWord(j3, j4, string2));
                        }
                    }
                    arrayList.add(new LyricLine(j, j2, string, words));
                }
                return new Lyrics(arrayList);
            }
        } catch (JSONException unused) {
        }
        return null;
    }
}
