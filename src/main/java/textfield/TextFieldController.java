/*
 * The clear-text end icon of a text field, for ui.history.ActionClickListener kind 2: the field
 * it clears, and refresh, which shows the icon again for the field's current text. Nothing in the
 * app builds such a listener.
 */
package textfield;

import android.widget.EditText;

public class TextFieldController {
    public EditText editText;

    public void refresh() {
        if (editText != null) {
            editText.refreshDrawableState();
        }
    }
}
