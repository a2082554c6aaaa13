/*
 * The styleable ActionHelper kind 1 reads from an EditText's attributes: AppCompat's text view
 * attributes, whose index 14 is emojiCompatEnabled.
 */
package app.res;

public final class Styleables {
    private Styleables() {
    }

    public static final int[] EDIT_TEXT_ATTRS = androidx.appcompat.R.styleable.AppCompatTextView;
}
