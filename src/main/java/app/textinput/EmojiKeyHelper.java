/*
 * The key and input helper of an emoji-aware EditText (ActionHelper kind 1): with no emoji
 * processing available here it passes key listeners and input connections through unchanged,
 * and keeps whether emoji support is enabled.
 */
package app.textinput;

import android.text.method.KeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

public final class EmojiKeyHelper {
    public boolean enabled = true;

    public KeyListener wrapKeyListener(KeyListener keyListener) {
        return keyListener;
    }

    public InputConnection wrapInputConnection(InputConnection inputConnection, EditorInfo editorInfo) {
        return inputConnection;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
