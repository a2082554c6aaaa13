/*
 * Wraps a KeyEvent.Callback in an object typed as TabListener and holds it in callback.
 */
package app.history;

import android.view.KeyEvent;

import com.google.android.material.tabs.TabLayout;

import com.fennodex.sensordata.data.database.entity.Sensor;
import com.fennodex.sensordata.ui.history.HistoryActivity;

public final class TabKeyCallbackWrapper implements TabLayout.OnTabSelectedListener {
   public final KeyEvent.Callback callback;

   public TabKeyCallbackWrapper(KeyEvent.Callback callback) {
      this.callback = callback;
   }

   /**
    * The history screen's sensor tabs: tab 0 shows all sensors, tab n the sensor at n - 1 in the
    * activity's list; the choice becomes the view model's query and the list is loaded again.
    */
   @Override
   public void onTabSelected(TabLayout.Tab tab) {
      HistoryActivity activity = (HistoryActivity) callback;
      int index = tab.getPosition() - 1;
      activity.viewModel.query = index >= 0 && index < activity.items.size()
            ? ((Sensor) activity.items.get(index)).getSensorId() : null;
      activity.viewModel.fetch(true);
   }

   @Override
   public void onTabUnselected(TabLayout.Tab tab) {
   }

   @Override
   public void onTabReselected(TabLayout.Tab tab) {
   }
}
