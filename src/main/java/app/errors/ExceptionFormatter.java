/*
 * Turns a throwable into a printable string by wrapping it in b_2 together with an empty
 * identity-based set and passing it to a_2.b with a fixed set of arguments, five of them static
 * fields of a_2. The static block assigns a SubtitleDecoderFactory to a_2.e when the class is
 * first loaded, before any call runs.
 */
package app.errors;

import app.subtitle.SubtitleDecoderFactory;

import error.a_2;
import error.b_2;

import java.util.Collections;
import java.util.IdentityHashMap;

public abstract class ExceptionFormatter {
    public static final int defaultFlags = 0;

    static {
        a_2.e = new SubtitleDecoderFactory(17);
    }

    public static String stackTraceToString(Throwable error) {
        // Backing the set with an IdentityHashMap makes membership compare objects by reference
        // rather than by equals.
        b_2 exception = new b_2(error, Collections.newSetFromMap(new IdentityHashMap<>()));
        boolean f = a_2.f;
        return a_2.b(
                exception, 
                "", 
                false, 
                false, 
                a_2.a, 
                a_2.b, 
                a_2.c, 
                f, 
                a_2.g
        );
    }
}
