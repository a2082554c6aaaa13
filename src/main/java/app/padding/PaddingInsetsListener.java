/*
 * A window-insets listener that also receives the view's initial padding (ActionHelper's insets
 * role calls it).
 */
package app.padding;

import android.view.View;

import app.recycler.PaddingState;
import app.viewcompat.WindowInsetsData;

public interface PaddingInsetsListener {
    WindowInsetsData onApplyWindowInsets(View view, WindowInsetsData insets, PaddingState initialPadding);
}
