/*
 * Class whose behaviour in several interface methods depends on the kind given to its constructor.
 * For kind 22 it acts as a subtitle parser factory: e, i and h all work from the same nine MIME
 * types. It also holds independent helpers: a reflective factory using no-argument constructors, a
 * padding adjuster, a code-point aware deletion around SpanMarker spans, a stack-frame formatter,
 * lazy creation of the shared DownloadsDatabase and a package signature lookup. Several interface
 * methods are empty or return a constant.
 */
package app.subtitle;

import I0.C_2;

import R.l0_2;

import db.downloads.DownloadsDatabase;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.Editable;
import android.text.Selection;
import android.view.View;

import androidx.lifecycle.a0_2;
import androidx.lifecycle.c0_2;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Objects;
import java.util.WeakHashMap;

public class SubtitleDecoderFactory implements c0_2, d1.g_2, f1.h_2, t2.o_2, o.x_2 {
    /**
     * Chooses the branch taken by e, h and i. Only 22 has format support, and createFromStyle
     * builds kind 18.
     */
    public final int kind;
    public static SubtitleDecoderFactory sharedFactory;
    public static SubtitleDecoderFactory sharedDecoder;

    public SubtitleDecoderFactory(int kind) {
        this.kind = kind;
    }

    /**
     * Requires a non-zero style resource id and reads four dimension offsets at indices 0, 2, 1
     * and 3 into a Rect as left, top, right and bottom. It resolves further style values, then
     * recycles the TypedArray after its last read, because a recycled array must not be read
     * again. The returned factory has kind 18.
     */
    public static SubtitleDecoderFactory createFromStyle(Context context, int defaultStyleResId) {
        M1.x_2.f(defaultStyleResId != 0, "Cannot create a CalendarItemStyle with a styleResId of 0");
        TypedArray tintTypedArray = context.obtainStyledAttributes(defaultStyleResId, d2.a_2.p);
        int todayDateBackgroundColorStateList = tintTypedArray.getDimensionPixelOffset(0, 0);
        int adjustableWindow = tintTypedArray.getDimensionPixelOffset(2, 0);
        int leftEdge = tintTypedArray.getDimensionPixelOffset(1, 0);
        int bodyText = tintTypedArray.getDimensionPixelOffset(3, 0);
        Rect entities = new Rect(todayDateBackgroundColorStateList, adjustableWindow, leftEdge, bodyText);
        k0.d_2.y(context, tintTypedArray, 4);
        k0.d_2.y(context, tintTypedArray, 9);
        k0.d_2.y(context, tintTypedArray, 7);
        tintTypedArray.getDimensionPixelSize(8, 0);
        A2.l.a(context, tintTypedArray.getResourceId(5, 0), tintTypedArray.getResourceId(6, 0), new A2.a_2(0)).a();
        tintTypedArray.recycle();
        SubtitleDecoderFactory createdFactory = new SubtitleDecoderFactory(18);
        M1.x_2.g(entities.left);
        M1.x_2.g(entities.top);
        M1.x_2.g(entities.right);
        M1.x_2.g(entities.bottom);
        return createdFactory;
    }

    /**
     * Deletes text around a collapsed cursor only when the range touches at least one SpanMarker,
     * and widens the range to cover each such span whole. It returns false and deletes nothing for
     * a null editable, a negative count, no selection, a non-empty selection, a broken surrogate
     * pair in code-point mode, or no marker in range. Example in character mode: cursor 5, before
     * 3, after 10 and length 8 give [2, 8). A marker spanning [1, 4) then widens this to [1, 8).
     */
    public static boolean deleteWithSpans(a0.b_2 connection, Editable editable, int before, int after, boolean inCodePoints) {
        if (editable == null || before < 0 || after < 0) {
            return false;
        }
        int min;
        int max;
        int selectionStart = Selection.getSelectionStart(editable);
        int selectionEnd = Selection.getSelectionEnd(editable);
        if (selectionStart == -1 || selectionEnd == -1) {
            return false;
        }

        if (selectionStart != selectionEnd) {
            return false;
        }

        if (inCodePoints) {
            // Step back over `before` code points; -1 marks a broken surrogate pair
            int n = Math.max(before, 0);
            int length = editable.length();
            int startPos = -1;

            if (selectionStart >= 0 && length >= selectionStart && n >= 0) {
                boolean awaitingHigh = false;
                startPos = selectionStart;
                while (n != 0) {
                    startPos--;
                    if (startPos < 0) {
                        // Running out of text stops at 0 with fewer code points than asked, unless
                        // the walk is halfway through a pair. Example: "a" followed by an emoji at
                        // indices 1 and 2, with the cursor at 3 and before 1. Index 2 is a low
                        // surrogate and index 1 its high half, so startPos ends at 1 and the whole
                        // emoji is covered.
                        startPos = awaitingHigh ? -1 : 0;
                        break;
                    }
                    char currentTest = editable.charAt(startPos);
                    if (awaitingHigh) {
                        if (!Character.isHighSurrogate(currentTest)) {
                            startPos = -1;
                            break;
                        }
                        n -= 1;
                        awaitingHigh = false;
                        continue;
                    }
                    if (!Character.isSurrogate(currentTest)) {
                        n -= 1;
                        continue;
                    }
                    // A high surrogate met while walking back has no low half after it inside the
                    // range, so it marks a broken pair.
                    if (Character.isHighSurrogate(currentTest)) {
                        startPos = -1;
                        break;
                    }
                    awaitingHigh = true;
                }
            }

            // Step forward over `after` code points; -1 marks a broken surrogate pair
            n = Math.max(after, 0);
            length = editable.length();
            int endPos = -1;

            if (selectionEnd >= 0 && length >= selectionEnd && n >= 0) {
                boolean awaitingLow = false;
                endPos = selectionEnd;
                while (n != 0) {
                    // Reaching the end stops at length with fewer code points than asked, unless a
                    // high surrogate is still waiting for its low half.
                    if (endPos >= length) {
                        if (awaitingLow) {
                            endPos = -1;
                        }
                        break;
                    }
                    char currentTest = editable.charAt(endPos);
                    if (awaitingLow) {
                        if (!Character.isLowSurrogate(currentTest)) {
                            endPos = -1;
                            break;
                        }
                        n -= 1;
                        endPos++;
                        awaitingLow = false;
                        continue;
                    }
                    if (!Character.isSurrogate(currentTest)) {
                        n -= 1;
                        endPos++;
                        continue;
                    }
                    if (Character.isLowSurrogate(currentTest)) {
                        endPos = -1;
                        break;
                    }
                    endPos++;
                    awaitingLow = true;
                }
            }

            if (startPos == -1 || endPos == -1) {
                return false;
            }
            min = startPos;
            max = endPos;
        } else {
            // Character mode counts UTF-16 units and clamps both ends to the text instead of
            // failing.
            min = Math.max(selectionStart - before, 0);
            max = Math.min(selectionEnd + after, editable.length());
        }

        // Only spans overlapping the range are returned. If there are none, the method stops
        // before touching the text.
        SpanMarker[] allMarks = editable.getSpans(min, max, SpanMarker.class);
        if (allMarks == null || allMarks.length <= 0) {
            return false;
        }
        for (SpanMarker span : allMarks) {
            int spanStart = editable.getSpanStart(span);
            int spanEnd = editable.getSpanEnd(span);
            min = Math.min(spanStart, min);
            max = Math.max(spanEnd, max);
        }
        // Clamping keeps the widened range inside the text before the delete.
        min = Math.max(min, 0);
        max = Math.min(max, editable.length());
        connection.beginBatchEdit();
        editable.delete(min, max);
        connection.endBatchEdit();
        return true;
    }

    /**
     * Builds class.method followed by a source part. Native frames get "(Native Method)". A known
     * file name gives "(File.java:42)", or "(File.java)" when the line number is negative. A null
     * or empty file name gives "(Unknown Source)".
     */
    public static String formatStackFrame(StackTraceElement stackTraceElement) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(stackTraceElement.getClassName());
        stringBuilder.append(".");
        stringBuilder.append(stackTraceElement.getMethodName());
        if (stackTraceElement.isNativeMethod()) {
            stringBuilder.append("(Native Method)");
        } else if (stackTraceElement.getFileName() != null && stackTraceElement.getFileName().length() > 0) {
            stringBuilder.append("(");
            stringBuilder.append(stackTraceElement.getFileName());
            if (stackTraceElement.getLineNumber() >= 0) {
                stringBuilder.append(":");
                stringBuilder.append(stackTraceElement.getLineNumber());
            }
            stringBuilder.append(")");
        } else {
            stringBuilder.append("(Unknown Source)");
        }
        return stringBuilder.toString();
    }

    @Override
    public void a(o.m_2 source, boolean z) {
    }

    /**
     * Uses the class's declared no-argument constructor. A missing constructor, an abstract class
     * or an access failure becomes a RuntimeException naming the class. The result is cast to
     * a0_2, so a class of another type fails with ClassCastException.
     */
    @Override
    public a0_2 b(Class cls) {
        try {
            Object instance = cls.getDeclaredConstructor((Class[]) null).newInstance((Object[]) null);
            return (a0_2) instance;
        } catch (NoSuchMethodException instantiationException2) {
            throw new RuntimeException("Cannot create an instance of " + cls, instantiationException2);
        } catch (InstantiationException instantiationException3) {
            throw new RuntimeException("Cannot create an instance of " + cls, instantiationException3);
        } catch (IllegalAccessException instantiationException4) {
            throw new RuntimeException("Cannot create an instance of " + cls, instantiationException4);
        } catch (InvocationTargetException invocationTargetException) {
            // Rethrown unchanged, without wrapping
            throw SubtitleDecoderFactory.<RuntimeException>sneakyThrow(invocationTargetException);
        }
    }

    /**
     * Ignores the extras and delegates to b.
     */
    @Override
    public a0_2 c(Class cls, f0.c_2 extras) {
        return b(cls);
    }

    /**
     * Adds values from relatedView to the padding held in isEffective and applies it. a() is added
     * to d, the bottom. In left-to-right layout b() goes to a (start) and c() to c (end), and
     * right-to-left swaps them. Example: left-to-right with b() 10 and c() 20 adds 10 to start and
     * 20 to end. isEffective is changed in place, so repeated calls on the same object add up.
     */
    @Override
    public l0_2 d(View view, l0_2 relatedView, t2.p_2 isEffective) {
        int i = isEffective.d;
        isEffective.d = relatedView.a() + i;
        WeakHashMap entity = R.L_2.a;
        int layoutDirection = view.getLayoutDirection();
        boolean rtl = layoutDirection == 1;
        int b3 = relatedView.b();
        int b2 = relatedView.c();
        isEffective.a += rtl ? b2 : b3;
        isEffective.c += !rtl ? b2 : b3;
        view.setPaddingRelative(isEffective.a, isEffective.b, isEffective.c, isEffective.d);
        return relatedView;
    }

    /**
     * Only kind 22 accepts a type, and only the nine listed MIME types. This list must stay in
     * step with h and i.
     */
    @Override
    public boolean e(j0.p_2 dayOfWeek) {
        switch (this.kind) {
            case 22:
                String str = dayOfWeek.n;
                return Objects.equals(str, "text/x-ssa") || Objects.equals(str, "text/vtt") || Objects.equals(str, "application/x-mp4-vtt") || Objects.equals(str, "application/x-subrip") || Objects.equals(str, "application/x-quicktime-tx3g") || Objects.equals(str, "application/pgs") || Objects.equals(str, "application/vobsub") || Objects.equals(str, "application/dvbsubs") || Objects.equals(str, "application/ttml+xml");
            default:
                return false;
        }
    }

    @Override
    public boolean f(o.m_2 rippleDrawableV5) {
        return false;
    }

    @Override
    public C_2 g() {
        return new I0.t_2(-9223372036854775807L);
    }

    /**
     * For kind 22 this returns a new parser for the MIME type, and passes the format's list q to
     * the parsers that take one. A null or unlisted type throws IllegalArgumentException. Every
     * other kind throws IllegalStateException.
     */
    @Override
    public f1.j_2 h(j0.p_2 subtitle) {
        Object beginSample;
        switch (this.kind) {
            case 22: {
                String str = subtitle.n;
                if (str == null) {
                    throw new IllegalArgumentException(A.f_2.j("Unsupported MIME type: ", str));
                }
                List list = subtitle.q;
                switch (str) {
                    case "application/dvbsubs":
                        beginSample = new h1.h_2(list);
                        break;
                    case "application/pgs":
                        beginSample = new V1.i_2(8);
                        break;
                    case "application/x-mp4-vtt":
                        beginSample = new I0.y_2(1);
                        break;
                    case "application/vobsub":
                        beginSample = new V1.i_2(list);
                        break;
                    case "application/x-quicktime-tx3g":
                        beginSample = new m1.a_2(list);
                        break;
                    case "text/x-ssa":
                        beginSample = new j1.b_2(list);
                        break;
                    case "application/x-subrip":
                        beginSample = new k1.a_2();
                        break;
                    case "application/ttml+xml":
                        beginSample = new l1.e_2();
                        break;
                    case "text/vtt":
                        beginSample = new V1.r_2(6);
                        break;
                    default:
                        throw new IllegalArgumentException(A.f_2.j("Unsupported MIME type: ", str));
                }
                return (f1.j_2) beginSample;
            }
            default:
                throw new IllegalStateException("This SubtitleParser.Factory doesn't support any formats.");
        }
    }

    /**
     * Kind 22 returns 2 for the five types in the first group and 1 for the four in the second,
     * and throws for a null or unlisted type. Other kinds return 1 without reading the format.
     */
    @Override
    public int i(j0.p_2 subtitle) {
        switch (this.kind) {
            case 22: {
                String str = subtitle.n;
                if (str != null) {
                    switch (str) {
                        case "application/dvbsubs":
                        case "application/pgs":
                        case "application/x-mp4-vtt":
                        case "application/x-quicktime-tx3g":
                        case "application/vobsub":
                            return 2;
                        case "text/vtt":
                        case "text/x-ssa":
                        case "application/x-subrip":
                        case "application/ttml+xml":
                            return 1;
                        default:
                            break;
                    }
                }
                throw new IllegalArgumentException(A.f_2.j("Unsupported MIME type: ", str));
            }
            default:
                return 1;
        }
    }

    @Override
    public void j(long j) {
    }

    @Override
    public a0_2 k(y3.d_2 kotlinClass, f0.c_2 extras) {
        return c(M1.x_2.u(kotlinClass), extras);
    }

    @Override
    public long l(I0.l treeNode) {
        return -1L;
    }

    /**
     * Lazily creates the shared DownloadsDatabase. The unsynchronized check skips the lock once an
     * instance exists. The second check inside the lock stops a thread that waited from replacing
     * an instance another thread just stored.
     */
    public DownloadsDatabase getInstance(Context context) {
        y3.g_2.e(context, "context");
        DownloadsDatabase downloadsDatabase = DownloadsDatabase.instance;
        if (downloadsDatabase == null) {
            synchronized (this) {
                downloadsDatabase = DownloadsDatabase.instance;
                if (downloadsDatabase == null) {
                    downloadsDatabase = new DownloadsDatabase(context);
                    DownloadsDatabase.instance = downloadsDatabase;
                }
            }
        }
        return downloadsDatabase;
    }

    /**
     * Throws PackageManager.NameNotFoundException when no installed package has the given name.
     */
    public Signature[] getSignatures(PackageManager packageManager, String str) throws PackageManager.NameNotFoundException {
        return packageManager.getPackageInfo(str, 64).signatures;
    }

    public boolean acceptsText(CharSequence text) {
        return false;
    }

    /**
     * Erasure makes the cast to T unchecked, so any Throwable, checked or not, is thrown without a
     * throws clause. The method never returns; its return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
