/*
 * Handles long presses on history and sensor list rows, branching on the kind given at
 * construction. Both branches return true, so Android treats the long press as consumed.
 */
package app.history;

import android.view.View;

import app.sensor.callbacks.StringCallback;

import app.recycler.BaseRecyclerAdapter;
import app.sensor.callbacks.SensorCardAdapter;

import ui.history.SensorActionListener;

public final class HistoryLongClickListener implements View.OnLongClickListener {
   public final int kind;
   public final BaseRecyclerAdapter owner;
   public final Object item;

   public HistoryLongClickListener(BaseRecyclerAdapter owner, Object item, int kind) {
      this.kind = kind;
      this.owner = owner;
      this.item = item;
   }

   @Override
   public final boolean onLongClick(View view) {
      int kind = this.kind;
      BaseRecyclerAdapter owner = this.owner;
      switch (kind) {
         case 0:
            // Kind 0 reads the HistoryAdapter's listener; other kinds cast owner to
            // SensorCardAdapter, so an owner of another type throws ClassCastException.
            StringCallback rowListener = ((HistoryAdapter) owner).listener;
            return true;
         default: {
            SensorActionListener listener = ((SensorCardAdapter) owner).actionListener;
            return true;
         }
      }
   }
}
