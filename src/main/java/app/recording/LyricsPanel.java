/*
 * Keeps three TextViews that show the previous, current and next lyric line for the player's
 * position, and colours the words of the current line once their start time is reached. Each
 * update reads the position from the MultiTrackPlayer clock, finds the line index and counts the
 * words already started. When that pair matches the last drawn one, no view is touched. A fourth,
 * smaller view starts out with a searching message for the caller to place.
 */
package app.recording;

import com.lorvevik.app.R;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.lorvevik.app.separar.SeparadorActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class LyricsPanel {
    public Lyrics timeline;
    public kotlinx.coroutines.Job job;
    public final SeparadorActivity activity;
    public final androidx.lifecycle.LifecycleCoroutineScope scope;
    public final MultiTrackPlayer clock;
    public final String songId;
    public final int activeColor;
    public final TextView statusView;
    public final TextView previousLineView;
    public final TextView currentLineView;
    public final TextView nextLineView;
    /**
     * Holds "index:count" for the last drawn state. Every real key contains a colon, so the empty
     * starting value never matches and the first update always draws.
     */
    public String lastKey;

    public LyricsPanel(SeparadorActivity activity, androidx.lifecycle.LifecycleCoroutineScope scope, MultiTrackPlayer clock, String songId) {
        this.activity = activity;
        this.scope = scope;
        this.clock = clock;
        this.songId = songId;
        this.activeColor = activity.getColor(R.color.accent);
        int color = activity.getColor(R.color.text_primary);
        int mutedColor = activity.getColor(R.color.text_secondary);
        TextView loading = createLineView(13.0f, mutedColor);
        loading.setText("Buscando la letra…");
        this.statusView = loading;
        this.previousLineView = createLineView(14.0f, mutedColor);
        TextView current = createLineView(20.0f, color);
        // Style 1 is Typeface.BOLD, which makes the current line bold.
        current.setTypeface(current.getTypeface(), 1);
        this.currentLineView = current;
        this.nextLineView = createLineView(14.0f, mutedColor);
        this.lastKey = "";
    }

    /** Shows the lines of lyrics at the current position (see the static updateLyrics). */
    public final void updateLyrics(Lyrics lyrics) {
        updateLyrics(this, lyrics);
    }

    /** Shows the previous, current and next line, highlighting the words already sung. */
    public static final void updateLyrics(LyricsPanel panel, Lyrics lyrics) {
        long position = panel.clock.getPosition();
        int lineIndex = lyrics.findLineIndex(position);
        ArrayList lines = lyrics.lines;
        // getOrNull returns null for any index outside lines, so an index with no line gives the
        // note placeholder instead of an exception.
        LyricLine lyricLine = (LyricLine) kotlin.collections.CollectionsKt.getOrNull(lines, lineIndex);
        int i = 0;
        Object words;
        int count;
        if (lyricLine != null && !((Collection) (words = lyricLine.words)).isEmpty()) {
            Iterator it = ((Iterable) words).iterator();
            count = 0;
            while (it.hasNext()) {
                // Counts the words whose start is at or before the position, and highlighting
                // below colours the first count words, so words are expected in time order. For
                // example, starts of 1000, 1500 and 2000 at position 1600 give a count of 2. The
                // check only trips if the count wraps past Integer.MAX_VALUE.
                if (((LyricWord) it.next()).startMs <= position && ++count < 0) {
                    throw new ArithmeticException("Count overflow has happened.");
                }
            }
        } else {
            count = 0;
        }
        String key = lineIndex + ":" + count;
        // The same line with the same sung-word count means the views already show this state, so
        // rebuilding text and spans is skipped on most ticks.
        if (key.equals(panel.lastKey)) {
            return;
        }
        panel.lastKey = key;
        TextView previousView = panel.previousLineView;
        LyricLine previousLine = (LyricLine) kotlin.collections.CollectionsKt.getOrNull(lines, lineIndex - 1);
        String previousText = previousLine != null ? previousLine.text : null;
        previousView.setText(previousText == null ? "" : previousText);
        TextView currentView = panel.currentLineView;
        CharSequence currentText;
        if (lyricLine != null) {
            Object words2 = lyricLine.words;
            // A line without word timings is shown as its plain text, with nothing highlighted.
            if (((List) words2).isEmpty()) {
                currentText = lyricLine.text;
            } else {
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                for (Object obj : (Iterable) words2) {
                    int next = i + 1;
                    if (i < 0) {
                        kotlin.collections.CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                    LyricWord lyricWord = (LyricWord) obj;
                    if (i > 0) {
                        // Words are joined with single spaces, so the shown line is rebuilt from
                        // its words rather than taken from text.
                        spannableStringBuilder.append(' ');
                    }
                    int length = spannableStringBuilder.length();
                    spannableStringBuilder.append((CharSequence) lyricWord.text);
                    if (i < count) {
                        // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, and the span covers only this word,
                        // not the space before it.
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(panel.activeColor), length, spannableStringBuilder.length(), 33);
                    }
                    i = next;
                }
                currentText = spannableStringBuilder;
            }
        } else {
            // With no line at this index the current view shows a note symbol, while the
            // neighbouring views fall back to empty text when they have no line.
            currentText = "♪";
        }
        currentView.setText(currentText);
        TextView nextView = panel.nextLineView;
        LyricLine nextLine = (LyricLine) kotlin.collections.CollectionsKt.getOrNull(lines, lineIndex + 1);
        String nextText = nextLine != null ? nextLine.text : null;
        nextView.setText(nextText != null ? nextText : "");
    }

    public final int dpToPx(int dp) {
        // For example, 2 dp at density 2.75 is 5.5 px, which rounds to 6.
        return kotlin.math.MathKt.roundToInt(dp * this.activity.getResources().getDisplayMetrics().density);
    }

    public final TextView createLineView(float sizeSp, int color) {
        TextView view = new TextView(this.activity);
        view.setTextSize(sizeSp);
        view.setTextColor(color);
        // Gravity 17 is CENTER, so the text is centred both ways.
        view.setGravity(17);
        view.setPadding(0, dpToPx(2), 0, dpToPx(2));
        return view;
    }
}
