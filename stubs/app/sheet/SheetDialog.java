/*
 * Stand-in for the BottomSheetDialog internals (its behavior and container set-up) that
 * FileFallbackListener's copy of the library's dismiss code reads; the real dialog keeps them
 * private. The export sheet's dialog is a real BottomSheetDialog, never one of these, so that code
 * is skipped.
 */
package app.sheet;

import android.app.Dialog;
import android.content.Context;

public class SheetDialog extends Dialog {
    public Behavior behavior;

    public SheetDialog(Context context) {
        super(context);
    }

    public void ensureContainer() {
        behavior = new Behavior();
    }

    public static class Behavior {
        public boolean ignoreDragging;
    }
}
