/*
 * A window-insets listener, as ActionHelper's insets role implements it.
 */
package app.viewcompat;

import android.view.View;

public interface AwaitTask {
    WindowInsetsData onApplyWindowInsets(View view, WindowInsetsData insets);
}
