/*
 * Holds one recording's analysis result: nominal tempo, beat times in milliseconds, the key as a
 * pitch class 0 to 11 with a minor flag, and a chord list in time order. It answers two timing
 * questions over that data: which chord covers a playback position, and which beat grid fits a
 * given playback speed. AnalysisParser.parse builds instances and is reached here through
 * desdeJson. The name lists declared here are shared with AnalysisParser for rendering keys and
 * chords. The getters and static wrappers only forward to fields or to AnalysisParser.
 */
package app.recording;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class Analysis {
    public static final AnalysisParser PARSER = new AnalysisParser();
    /**
     * The index is a pitch class, so 0 is C and 9 is A; SOLFEGE_NAMES uses the same order, so one
     * index picks both spellings.
     */
    public static final List NOTE_NAMES = CollectionsKt.listOf(new String[]{"C", "C#", "D", "Eb", "E", "F", "F#", "G", "Ab", "A", "Bb", "B"});
    public final float tempoNominal;
    /**
     * Pitch class of the key centre; the parser clamps it to 0..11, but this constructor does not
     * check it.
     */
    public final int tonica;
    /**
     * Holds Chord objects that must be sorted by startMs and must not overlap, because
     * chordIndexAt binary-searches them.
     */
    public final ArrayList acordes;
    public final long[] beatTimesMs;
    public final boolean menor;
    public static final List SOLFEGE_NAMES = CollectionsKt.listOf(new String[]{"Do", "Do#", "Re", "Mib", "Mi", "Fa", "Fa#", "Sol", "Lab", "La", "Sib", "Si"});

    public Analysis(float tempoNominal, long[] beatTimesMs, int tonica, boolean menor, ArrayList acordes) {
        this.tempoNominal = tempoNominal;
        this.beatTimesMs = beatTimesMs;
        this.tonica = tonica;
        this.menor = menor;
        this.acordes = acordes;
    }

    /**
     * Binary search for the chord whose half-open span [startMs, endMs) holds positionMs. It
     * returns -1 for an empty list, for a gap between chords, or for a position outside every
     * span. Example with spans [0,2000) and [2000,4000) and position 2500: mid 0 ends before 2500,
     * so lo becomes 1; mid 1 contains it, so the result is 1.
     */
    public final int chordIndexAt(long positionMs) {
        int lo = 0;
        int hi = CollectionsKt.getLastIndex(this.acordes);
        while (lo <= hi) {
            // The unsigned shift halves lo + hi without going negative even if the sum overflows.
            int mid = (lo + hi) >>> 1;
            Chord chord = (Chord) this.acordes.get(mid);
            if (positionMs < chord.startMs) {
                hi = mid - 1;
            } else if (positionMs < chord.endMs) {
                return mid;
            } else {
                lo = mid + 1;
            }
        }
        return -1;
    }

    /**
     * Picks the beat grid for a playback speed. Above 1.5× it inserts midpoints, below 0.75× it
     * keeps every second beat, and otherwise it returns the stored array itself, not a copy.
     * Example: [0, 500, 1000] at 2.0 gives [0, 250, 500, 750, 1000]; [0, 500, 1000, 1500] at 0.5
     * gives [0, 1000].
     */
    public final long[] adjustPulses(float velocityVsNominal) {
        long[] original = this.beatTimesMs;
        if (velocityVsNominal > 1.5F) {
            // Faster playback: add a pulse halfway between each pair
            int count = original.length * 2 - 1;
            // With an empty array count is -1, so the size is clamped to 0. For 0 or 1 beats the
            // result is discarded below and the original is kept.
            long[] doubled = new long[Math.max(count, 0)];
            for (int i = 0; i < count; i++) {
                int half = i / 2;
                long pulse;
                if (i % 2 == 0) {
                    pulse = original[half];
                } else {
                    // The integer midpoint truncates, so 0 and 501 give 250.
                    pulse = (original[half] + original[half + 1]) / 2;
                }
                doubled[i] = pulse;
            }
            if (original.length <= 1) {
                doubled = null;
            }
            if (doubled != null) {
                original = doubled;
            }
        } else if (velocityVsNominal < 0.75F) {
            // Slower playback: keep every other pulse
            Collection kept = new ArrayList<>();
            for (int i = 0; i < original.length; i++) {
                if (i % 2 == 0) {
                    kept.add(original[i]);
                }
            }
            // Unboxes the kept Long values into a primitive array in their original order.
            long[] halved = new long[kept.size()];
            int index = 0;
            Iterator iterator = kept.iterator();
            while (iterator.hasNext()) {
                halved[index] = ((Number) iterator.next()).longValue();
                index++;
            }
            original = halved;
        }
        return original;
    }

    /*
     * The names the Kotlin callers use: bpm, tonic, minor and chords read the fields above,
     * beatTimes is adjustPulses, and keyName, chordName and desdeJson are AnalysisParser's.
     */
    public final float getBpm() {
        return this.tempoNominal;
    }

    public final int getTonic() {
        return this.tonica;
    }

    public final boolean getMinor() {
        return this.menor;
    }

    /** The chords in time order; the parser stores only Chord objects in acordes. */
    public final List<Chord> getChords() {
        return (List<Chord>) this.acordes;
    }

    public final long[] beatTimes(float velocityVsNominal) {
        return adjustPulses(velocityVsNominal);
    }

    public static String keyName(int tonica, boolean menor, int semitones) {
        return AnalysisParser.keyName(tonica, menor, semitones);
    }

    public static String chordName(Chord chord, int semitones, boolean solfege) {
        return AnalysisParser.chordName(chord, semitones, solfege);
    }

    public static Analysis desdeJson(String texto) {
        return AnalysisParser.parse(texto);
    }


    @Override
    public final boolean equals(Object other) {
        if (other instanceof Analysis) {
            Analysis analysis = (Analysis) other;
            // Compares every field, arrays by content; the tempo is compared with float ==.
            if (this.tempoNominal == analysis.tempoNominal && this.tonica == analysis.tonica && this.menor == analysis.menor && this.acordes.equals(analysis.acordes) && Arrays.equals(this.beatTimesMs, analysis.beatTimesMs)) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Only beats and chords feed the hash, which stays consistent with equals because equals
        // compares both.
        return Arrays.hashCode(this.beatTimesMs) + (this.acordes.hashCode() * 31);
    }


    @Override
    public final String toString() {
        return "Analisis(bpm=" + this.tempoNominal + ", pulsosMs=" + Arrays.toString(this.beatTimesMs) + ", tonica=" + this.tonica + ", menor=" + this.menor + ", acordes=" + this.acordes + ")";
    }
}
