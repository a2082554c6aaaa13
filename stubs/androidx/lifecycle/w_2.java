/*
 * Stand-in for an R8 outline helper that the build put into this package and no library ships.
 * n and o are the debug-log outlines: n(a, b, tag) logs a + b, o(sb, s, tag) logs sb followed by
 * s. p(x) is a cast that ActionHelper's copied library roles make; a null passes, as a cast lets it.
 */
package androidx.lifecycle;

import android.util.Log;

public final class w_2 {
    private w_2() {
    }

    public static void n(String prefix, String text, String tag) {
        Log.d(tag, prefix + text);
    }

    public static void o(StringBuilder builder, String text, String tag) {
        Log.d(tag, builder.append(text).toString());
    }

    /** The string-building outline: a builder holding a, b and c in turn. */
    public static StringBuilder h(String a, String b, String c) {
        return new StringBuilder(a).append(b).append(c);
    }

    public static void p(Object value) {
    }

    /** A call on the history adapter's row listener that the build left behind; it does nothing. */
    public static void l(Object value) {
    }
}
