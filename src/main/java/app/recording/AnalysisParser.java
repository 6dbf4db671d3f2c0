/*
 * Turns the analysis JSON into an Analysis, and renders key and chord names transposed by a
 * semitone offset using the name lists in Analysis. Parsing returns null instead of throwing when
 * the document is malformed or reports failure.
 */
package app.recording;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.ranges.RangesKt;

public final class AnalysisParser {

    /**
     * A null root renders as an em dash. The double modulo keeps negative offsets in range: root 2
     * with semitones -5 gives -3, then 9, so A (or La), with "m" appended for a minor chord.
     */
    public static String chordName(Chord chord, int semitones, boolean solfege) {
        Integer root = chord.root;
        if (root == null) {
            return "\u2014";
        }
        int rel = ((root + semitones) % 12 + 12) % 12;
        List names = solfege ? Analysis.SOLFEGE_NAMES : Analysis.NOTE_NAMES;
        String base = (String) names.get(rel);
        return chord.minor ? base + "m" : base;
    }

    /**
     * Expects ok=true, bpm, pulsos in seconds, tonalidad with tonica and menor, and acordes whose
     * items have i and f in seconds, a nullable root r and an optional minor flag m. A missing
     * required key or a wrong type throws JSONException, which becomes null; a false or absent ok
     * also gives null.
     */
    public static Analysis parse(String texto) {
        try {
            JSONObject obj = new JSONObject(texto);
            if (!obj.optBoolean("ok")) {
                return null;
            }
            JSONObject tonalidad = obj.getJSONObject("tonalidad");
            JSONArray beatsJson = obj.getJSONArray("pulsos");
            JSONArray chordsJson = obj.getJSONArray("acordes");
            float bpm = (float) obj.getDouble("bpm");
            long[] pulsos = new long[beatsJson.length()];
            int length = pulsos.length;
            for (int i = 0; i < length; i++) {
                // Seconds become whole milliseconds by truncation, so 1.2345 becomes 1234.
                pulsos[i] = (long) (beatsJson.getDouble(i) * 1000.0d);
            }
            // Clamped into 0..11, not wrapped, so 14 becomes 11 and -1 becomes 0; chord roots
            // under r are clamped the same way.
            int tonica = RangesKt.coerceIn(tonalidad.getInt("tonica"), 0, 11);
            boolean menor = tonalidad.getBoolean("menor");
            int chordCount = chordsJson.length();
            ArrayList chords = new ArrayList(chordCount);
            for (int c = 0; c < chordCount; c++) {
                JSONObject chord = chordsJson.getJSONObject(c);
                long startMs = (long) (chord.getDouble("i") * 1000.0d);
                long endMs = (long) (1000.0d * chord.getDouble("f"));
                Integer root = chord.isNull("r") ? null : Integer.valueOf(RangesKt.coerceIn(chord.getInt("r"), 0, 11));
                // Chords keep their JSON order and are not sorted here, although chordIndexAt
                // relies on ascending start times.
                chords.add(new Chord(startMs, endMs, root, chord.optBoolean("m")));
            }
            return new Analysis(bpm, pulsos, tonica, menor, chords);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Example: tonica 9, minor, offset 0 gives "La menor (Am)"; tonica 0, major, offset 2 gives
     * "Re mayor (D)".
     */
    public static String keyName(int tonica, boolean menor, int semitones) {
        int rel = ((tonica + semitones) % 12 + 12) % 12;
        String modo = menor ? "menor" : "mayor";
        String noteName = (String) Analysis.NOTE_NAMES.get(rel);
        if (menor) {
            StringBuilder sb = new StringBuilder();
            sb.append(noteName);
            sb.append('m');
            noteName = sb.toString();
        }
        return Analysis.SOLFEGE_NAMES.get(rel) + " " + modo + " (" + noteName + ')';
    }
}
