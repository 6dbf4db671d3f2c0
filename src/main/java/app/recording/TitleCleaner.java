/*
 * Turns a raw upload title into a plain song title. It removes bracketed noise and anything after
 * a pipe, then splits on spaced dashes. With three or more parts it drops the first; with two
 * parts it strips channel words from the first. It then removes filler words from each part and
 * joins the parts with " - ". If nothing is left it returns the trimmed original instead, so the
 * result is blank only when the input is blank.
 */
package app.recording;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.collections.CollectionsKt;
import kotlin.text.Regex;
import kotlin.text.RegexOption;
import kotlin.text.StringsKt;

public abstract class TitleCleaner {
    /**
     * Drops a whole (...) or [...] group, and the spaces before it, when the group mentions one of
     * these words in any case; "Song (Official Video)" becomes "Song".
     */
    public static final Regex NOISE_IN_BRACKETS = new Regex("\\s*[\\(\\[][^)\\]]*(oficial|official|video|v[ií]deo|lyric|letra|audio|hd|4k|remaster|visualizer|en vivo|live)[^)\\]]*[\\)\\]]", RegexOption.IGNORE_CASE);
    /**
     * Removes everything from the first ASCII or full-width pipe to the end.
     */
    public static final Regex PIPE_SUFFIX = new Regex("\\s*[|｜].*$");
    public static final Regex NOISE_WORDS = new Regex("\\b(lyrics?|letra|video oficial|official (music )?video|audio oficial)\\b", RegexOption.IGNORE_CASE);
    /**
     * Only dashes with whitespace on both sides split the title, so hyphenated words stay whole.
     */
    public static final Regex SEPARATOR = new Regex("\\s+[-–—]\\s+");
    /**
     * Has no word boundaries, so these words also match inside longer words.
     */
    public static final Regex CHANNEL_WORDS = new Regex("(oficial|official|vevo|lyrics?|topic|music|records|tv)", RegexOption.IGNORE_CASE);

    public static String cleanTitle(String original) {
        String joined;
        // Plus signs become spaces first, so "Artist+-+Song" becomes "Artist - Song".
        String trimmed = StringsKt.trim((CharSequence) original.replace('+', ' ')).toString();
        String withoutNoise = NOISE_IN_BRACKETS.replace(trimmed, "");
        CharSequence withoutPipe = PIPE_SUFFIX.replace(withoutNoise, "");
        // Split on the separator pattern, keeping every piece
        int start = 0;
        Matcher matcher = SEPARATOR.toPattern().matcher(withoutPipe);
        Iterable list;
        // With no separator, the whole string stays a single piece.
        if (!matcher.find()) {
            list = CollectionsKt.listOf(withoutPipe.toString());
        } else {
            ArrayList pieces = new ArrayList<>(10);
            do {
                pieces.add(withoutPipe.subSequence(start, matcher.start()).toString());
                start = matcher.end();
            } while (matcher.find());
            pieces.add(withoutPipe.subSequence(start, withoutPipe.length()).toString());
            list = pieces;
        }
        ArrayList trimmedPieces = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
        for (String piece : (Iterable<String>) list) {
            trimmedPieces.add(StringsKt.trim((CharSequence) piece).toString());
        }
        List parts = new ArrayList();
        for (Object element : trimmedPieces) {
            String piece = (String) element;
            if (piece.length() > 0) {
                parts.add(element);
            }
        }
        // With three or more parts the first is dropped, so "Channel - Artist - Song" becomes
        // "Artist - Song".
        List titleParts = parts.size() >= 3 ? CollectionsKt.drop(parts, 1) : parts;
        // With exactly two parts, a first part that contains a channel word loses those words and
        // any parentheses; if nothing is left, only the second part remains. Example: "ArtistVEVO
        // - Song" gives "Artist - Song", and "Official - Song" gives "Song".
        if (titleParts.size() == 2 && CHANNEL_WORDS.toPattern().matcher((CharSequence) titleParts.get(0)).find()) {
            String withoutChannel = CHANNEL_WORDS.replace((CharSequence) titleParts.get(0), "");
            String left = Pattern.compile("[()]").matcher(withoutChannel).replaceAll("");
            String leftTrimmed = StringsKt.trim((CharSequence) left).toString();
            String[] elements = {leftTrimmed.length() == 0 ? null : leftTrimmed, (String) titleParts.get(1)};
            List kept = new ArrayList();
            for (String element : elements) {
                if (element != null) {
                    kept.add(element);
                }
            }
            joined = CollectionsKt.joinToString(kept, " - ", "", "", -1, "", TitleCleaner::dropNoiseWords);
        } else {
            joined = CollectionsKt.joinToString(titleParts, " - ", "", "", -1, "", TitleCleaner::dropNoiseWords);
        }
        // Falls back to the trimmed original, with its plus signs kept, when the cleaned result is
        // blank.
        return StringsKt.isBlank(joined) ? StringsKt.trim((CharSequence) original).toString() : joined;
    }

    /** cleanTitle under the name the separator screen uses. */
    public static String clean(String original) {
        return cleanTitle(original);
    }

    /** Quita de cada parte las palabras de relleno (letra, video oficial...). */
    private static CharSequence dropNoiseWords(Object piece) {
        return StringsKt.trim((CharSequence) NOISE_WORDS.replace((CharSequence) piece, ""));
    }

}
