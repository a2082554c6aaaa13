/*
 * The password-toggle end icon of a text field, for the default branch of
 * ui.history.ActionClickListener: the field it masks or unmasks, and refresh, which redraws it.
 * Nothing in the app builds such a listener.
 */
package textfield;

import android.widget.EditText;

public class PasswordFieldController {
    public EditText textView;

    public void refresh() {
        if (textView != null) {
            textView.refreshDrawableState();
        }
    }
}
