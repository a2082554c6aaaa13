/*
 * Wraps a KeyEvent.Callback in an object typed as TabListener and holds it in callback.
 */
package app.history;

import android.view.KeyEvent;

import app.tabs.TabListener;

public final class TabKeyCallbackWrapper implements TabListener {
   public final KeyEvent.Callback callback;

   public TabKeyCallbackWrapper(KeyEvent.Callback callback) {
      this.callback = callback;
   }
}
