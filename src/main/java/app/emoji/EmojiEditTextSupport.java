/*
 * The emoji support of an EditText that ActionHelper kind 1 wraps: it holds the key and input
 * helper for that field.
 */
package app.emoji;

import android.widget.EditText;

import app.textinput.EmojiKeyHelper;

public final class EmojiEditTextSupport {
    public final EditText editText;
    public final Object helper;

    public EmojiEditTextSupport(EditText editText) {
        this.editText = editText;
        this.helper = new EmojiKeyHelper();
    }
}
