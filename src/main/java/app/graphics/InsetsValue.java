/*
 * One bound of an insets range, printed by ActionHelper.toString for kind 6.
 */
package app.graphics;

public final class InsetsValue {
    public int left;
    public int top;
    public int right;
    public int bottom;

    @Override
    public String toString() {
        return "Insets{left=" + left + ", top=" + top + ", right=" + right + ", bottom=" + bottom + "}";
    }
}
