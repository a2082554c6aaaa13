/*
 * HistoryObserver's work through TabLayout's public API: HistoryObserver stays out of the build
 * because its tab rebuild copies TabLayout's private tab list handling (addTab/selectTab inlined).
 * One instance per kind given at construction: 0 takes the sensor list, rebuilds or retitles the
 * tab row (tab 0 all sensors, tab n sensor n - 1, the selected sensor kept) and refills the
 * adapter's sensor name map; 1 takes the records and switches between the list and the empty view;
 * 2 to 4 drive the refresh spinner, the progress bar and the total count; any other kind shows a
 * message as a toast. As the swipe-refresh listener it reloads history.
 */
package app.history;

import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.data.database.entity.Sensor;
import com.fennodex.sensordata.ui.history.HistoryActivity;
import com.google.android.material.tabs.TabLayout;

import app.sensor.ui.SensorNameUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class HistoryScreenObserver implements Observer, SwipeRefreshLayout.OnRefreshListener {
   public final int kind;
   public final HistoryActivity activity;

   public HistoryScreenObserver(HistoryActivity activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }

   private static String nameOf(Sensor sensor) {
      return sensor.getWorkpieceName() != null && !sensor.getWorkpieceName().isEmpty()
            ? sensor.getWorkpieceName() : sensor.getName();
   }

   @Override
   public void onChanged(Object value) {
      switch (kind) {
         case 0:
            if (value != null) {
               showSensors((List) value);
            }
            return;
         case 1: {
            List list = (List) value;
            boolean empty = list == null || list.isEmpty();
            activity.binding.emptyState.setVisibility(empty ? View.VISIBLE : View.GONE);
            activity.binding.rvHistory.setVisibility(empty ? View.GONE : View.VISIBLE);
            if (!empty) {
               activity.adapter.setItems(list);
            }
            return;
         }
         case 2:
            activity.binding.swipeRefresh.setRefreshing((Boolean) value);
            return;
         case 3:
            activity.binding.pbLoadingMore.setVisibility((Boolean) value ? View.VISIBLE : View.GONE);
            return;
         case 4:
            activity.binding.tvTotalCount.setText(activity.getString(R.string.total_records, (Integer) value));
            return;
         default: {
            String message = (String) value;
            if (message != null && !message.isEmpty()) {
               Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
         }
      }
   }

   private void showSensors(List list) {
      ArrayList sensors = activity.items;
      TabLayout tabs = activity.binding.tabLayout;
      sensors.clear();
      sensors.addAll(list);
      // As HistoryObserver does, the selected tab's sensor is read from the new list, so a
      // rebuild keeps the selected position.
      int selectedIndex = tabs.getSelectedTabPosition() - 1;
      String selectedSensorId = selectedIndex >= 0 && selectedIndex < sensors.size()
            ? ((Sensor) sensors.get(selectedIndex)).getSensorId() : null;
      if (tabs.getTabCount() == sensors.size() + 1) {
         // Tabs already match the sensor list: only their titles are refreshed.
         for (int i = 0; i < sensors.size(); i++) {
            Sensor sensor = (Sensor) sensors.get(i);
            String title = SensorNameUtils.resolveSensorName(activity, nameOf(sensor), sensor.getSensorId());
            TabLayout.Tab tab = tabs.getTabAt(i + 1);
            if (tab != null && !title.equals(tab.getText())) {
               tab.setText(title);
            }
         }
      } else {
         tabs.removeAllTabs();
         tabs.addTab(tabs.newTab().setText(R.string.all_sensors));
         int selectedTab = 0;
         for (int i = 0; i < sensors.size(); i++) {
            Sensor sensor = (Sensor) sensors.get(i);
            String title = SensorNameUtils.resolveSensorName(activity, nameOf(sensor), sensor.getSensorId());
            tabs.addTab(tabs.newTab().setText(title), false);
            if (sensor.getSensorId().equals(selectedSensorId)) {
               selectedTab = i + 1;
            }
         }
         TabLayout.Tab tab = tabs.getTabAt(selectedTab);
         if (tab != null && !tab.isSelected()) {
            tabs.selectTab(tab);
         }
      }
      HashMap names = new HashMap<>();
      for (Sensor sensor : (List<Sensor>) list) {
         names.put(sensor.getSensorId(), nameOf(sensor));
      }
      HistoryAdapter adapter = activity.adapter;
      adapter.sensorNames.clear();
      adapter.sensorNames.putAll(names);
      adapter.notifyDataSetChanged();
   }

   @Override
   public void onRefresh() {
      activity.viewModel.fetch(true);
   }
}
