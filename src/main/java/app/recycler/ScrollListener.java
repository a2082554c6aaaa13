/*
 * Base of the app's list scroll listeners: RecyclerView's OnScrollListener.
 */
package app.recycler;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ScrollListener extends RecyclerView.OnScrollListener {
}
