/*
 * Turns the lyrics server's JSON answer into a Lyrics object, converting each time from seconds to
 * milliseconds.
 */
package app.recording;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LyricsParser {
    /** Returns null when the answer is not ok, has no lines or is malformed. */
    public static Lyrics parse(String json) {
        // Any JSONException, whether from malformed text or from a line missing i, f or t, makes
        // the whole result null; a bad line is not skipped on its own.
        try {
            JSONObject root = new JSONObject(json);
            JSONArray lines = root.optJSONArray("lineas");
            // An answer without ok true, or with a missing or empty lineas array, also ends in
            // null.
            if (root.optBoolean("ok") && lines != null && lines.length() != 0) {
                int length = lines.length();
                ArrayList parsed = new ArrayList(length);
                for (int i = 0; i < length; i++) {
                    JSONObject line = lines.getJSONObject(i);
                    JSONArray wordArray = line.optJSONArray("w");
                    // times arrive in seconds
                    long startMs = (long) (line.getDouble("i") * 1000);
                    long endMs = (long) (line.getDouble("f") * 1000);
                    String text = line.getString("t");
                    // A line without w gets an empty list, and otherwise a list sized to the word
                    // count is filled below.
                    List words = wordArray == null ? Collections.emptyList() : new ArrayList(wordArray.length());
                    if (wordArray != null) {
                        int wordCount = wordArray.length();
                        for (int w = 0; w < wordCount; w++) {
                            // each word is [start, end, text]
                            JSONArray word = wordArray.getJSONArray(w);
                            long wordStart = (long) (word.getDouble(0) * 1000);
                            long wordEnd = (long) (word.getDouble(1) * 1000);
                            String wordText = word.getString(2);
                            ((ArrayList) words).add(new LyricWord(wordStart, wordEnd, wordText));
                        }
                    }
                    parsed.add(new LyricLine(startMs, endMs, text, words));
                }
                return new Lyrics(parsed);
            }
        } catch (JSONException unused) {
        }
        return null;
    }
}
