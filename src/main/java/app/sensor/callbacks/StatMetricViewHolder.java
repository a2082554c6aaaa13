/*
 * Holds a title and a value TextView for one row; the constructor leaves both null, so the code
 * that binds the view must assign them.
 */
package app.sensor.callbacks;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 含 labelView/valueView 的 ViewHolder。
 */
public final class StatMetricViewHolder extends RecyclerView.ViewHolder {
    public TextView labelView;
    public TextView valueView;

    public StatMetricViewHolder(View view) {
        super(view);
    }
}
