/*
 * The padding a view had when a window-insets listener was attached (ActionHelper's insets role
 * hands a copy of it to the listener on each insets change).
 */
package app.recycler;

public final class PaddingState {
    public int left;
    public int top;
    public int right;
    public int bottom;
}
