/*
 * Stand-in for an R8 outline helper that the build put into this package and no library ships:
 * p(x) is a cast that the copied library roles of ActionHelper make; it checks nothing here.
 */
package androidx.lifecycle;

public final class w_2 {
    private w_2() {
    }

    public static void p(Object value) {
    }
}
