package app.recording;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class TitleCleaner {
    /**
     * Drops a whole bracketed group when any noise word appears anywhere inside it.
     */
    public static final F3.e_2 NOISE_IN_BRACKETS = new F3.e_2("\\s*[\\(\\[][^)\\]]*(oficial|official|video|v[ií]deo|lyric|letra|audio|hd|4k|remaster|visualizer|en vivo|live)[^)\\]]*[\\)\\]]", 0);
    /**
     * Cuts from the first ASCII or full-width pipe to the end.
     */
    public static final F3.e_2 PIPE_SUFFIX = new F3.e_2("\\s*[|｜].*$");
    public static final F3.e_2 NOISE_WORDS = new F3.e_2("\\b(lyrics?|letra|video oficial|official (music )?video|audio oficial)\\b", 0);
    /**
     * Dashes split only with whitespace on both sides, so hyphenated names stay whole.
     */
    public static final F3.e_2 SEPARATOR = new F3.e_2("\\s+[-–—]\\s+");
    public static final F3.e_2 CHANNEL_WORDS = new F3.e_2("(oficial|official|vevo|lyrics?|topic|music|records|tv)", 0);

    public static String cleanTitle(String original) {
        String s;
        String s2 = F3.g_2.o0(F3.o_2.V(original, '+', ' ')).toString();
        String s3 = NOISE_IN_BRACKETS.a(s2);
        CharSequence s4 = PIPE_SUFFIX.a(s3);
        // Split on the separator pattern, keeping every piece
        int start = 0;
        Matcher matcher = ((Pattern) SEPARATOR.o).matcher(s4);
        Iterable list;
        if (!matcher.find()) {
            list = M1.x_2.z(s4.toString());
        } else {
            ArrayList pieces = new ArrayList<>(10);
            do {
                pieces.add(s4.subSequence(start, matcher.start()).toString());
                start = matcher.end();
            } while (matcher.find());
            // The tail after the last separator is always added, so n separators give n + 1
            // pieces.
            pieces.add(s4.subSequence(start, s4.length()).toString());
            list = pieces;
        }
        ArrayList arrayList = new ArrayList(n3.h_2.X(list));
        for (String piece : (Iterable<String>) list) {
            arrayList.add(F3.g_2.o0(piece).toString());
        }
        List parts = new ArrayList();
        for (Object element : arrayList) {
            String piece = (String) element;
            if (piece.length() > 0) {
                parts.add(element);
            }
        }
        List parts2 = parts.size() >= 3 ? n3.f_2.Z(1, parts) : parts;
        // With two pieces and a channel word in the first, that word and any parentheses are
        // removed from it. The left piece is dropped if nothing remains.
        if (parts2.size() == 2 && ((Pattern) CHANNEL_WORDS.o).matcher((CharSequence) parts2.get(0)).find()) {
            String s6 = CHANNEL_WORDS.a((CharSequence) parts2.get(0));
            String left = Pattern.compile("[()]").matcher(s6).replaceAll("");
            String left_trim = F3.g_2.o0(left).toString();
            String[] elements = {left_trim.length() == 0 ? null : left_trim, (String) parts2.get(1)};
            List kept = new ArrayList();
            for (String element : elements) {
                if (element != null) {
                    kept.add(element);
                }
            }
            s = n3.f_2.e0(kept, " - ", null, null, new G3.o_2(7), 30);
        } else {
            s = n3.f_2.e0(parts2, " - ", null, null, new G3.o_2(7), 30);
        }
        String nice = s;
        // When the check on the joined text holds, the original title is returned instead.
        return F3.g_2.d0(nice) ? F3.g_2.o0(original).toString() : nice;
    }

}
