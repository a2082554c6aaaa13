/*
 * Layout parameters for recycler item views that add per-child state to the margin params:
 * decoration insets, a removed flag, a dirty-insets flag and the owning holder. Every constructor
 * gives the child a fresh, empty insets Rect, sets insetsDirty and clears itemRemoved, so only the
 * inherited size (and margin) data ever comes from a source.
 */
package app.recycler;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class LayoutParams extends ViewGroup.MarginLayoutParams {
    /**
     * Final and allocated once per instance, so callers update it in place rather than replacing
     * it.
     */
    public final Rect decorInsets;
    public boolean itemRemoved;
    public boolean insetsDirty;
    public RecyclerView.ViewHolder viewHolder;

    public LayoutParams(Context c, AttributeSet attrs) {
        super(c, attrs);
        this.decorInsets = new Rect();
        this.insetsDirty = true;
        this.itemRemoved = false;
    }

    public LayoutParams(int width, int height) {
        super(width, height);
        this.decorInsets = new Rect();
        this.insetsDirty = true;
        this.itemRemoved = false;
    }

    public LayoutParams(ViewGroup.MarginLayoutParams source) {
        super(source);
        this.decorInsets = new Rect();
        this.insetsDirty = true;
        this.itemRemoved = false;
    }

    public LayoutParams(ViewGroup.LayoutParams source) {
        super(source);
        this.decorInsets = new Rect();
        this.insetsDirty = true;
        this.itemRemoved = false;
    }

    // 只复制宽高，不复制外边距
    public LayoutParams(LayoutParams source) {
        // The cast selects the ViewGroup.LayoutParams super constructor, so the source's insets,
        // flags and viewHolder are never carried over either.
        super((ViewGroup.LayoutParams) source);
        this.decorInsets = new Rect();
        this.insetsDirty = true;
        this.itemRemoved = false;
    }

}
