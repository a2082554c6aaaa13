/*
 * Pushes observed values into HistoryActivity, with one instance per kind given at construction.
 * Kind 0 takes the sensor list, rebuilds or retitles the tab row and refills the adapter's sensor
 * name map. Kind 1 takes the records and switches between the list and the empty view. Kinds 2 to
 * 4 drive the refresh spinner, the progress bar and the total count, and any other kind shows a
 * message as a toast. The same object also acts as a RetryListener that reloads history.
 */
package app.history;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.data.database.entity.Sensor;
import com.fennodex.sensordata.ui.history.HistoryActivity;
import com.google.android.material.tabs.TabLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.sensor.ui.SensorNameUtils;
import com.google.android.material.tabs.TabLayout.Tab;
import com.google.android.material.tabs.TabLayout.TabView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class HistoryObserver implements Observer, SwipeRefreshLayout.OnRefreshListener {
   public final int kind;
   public final HistoryActivity activity;

   public HistoryObserver(HistoryActivity activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public final void onChanged(Object value) {
      int kind = this.kind;
      HistoryActivity activity = this.activity;
      switch (kind) {
         case 0: {
            List list = (List) value;
            if (list != null) {
               ArrayList sensors = activity.items;
               // Tab 0 is the all-sensors tab and tab n shows sensor n-1, so the selected sensor's
               // ID is read by index from the list the tabs were built from, before it is
               // replaced; for example, tab 2 selected gives index 1. Tab 0, no selection (-1) or
               // an index past the list's end leaves the ID null.
               int selectedTabPosition = activity.binding.tabLayout.getSelectedTabPosition();
               int selectedIndex;
               String selectedSensorId;
               if (selectedTabPosition > 0 && (selectedIndex = selectedTabPosition - 1) < sensors.size()) {
                  selectedSensorId = ((Sensor) sensors.get(selectedIndex)).getSensorId();
               } else {
                  selectedSensorId = null;
               }
               sensors.clear();
               sensors.addAll(list);

               // Equal counts (one tab per sensor plus the all tab) mean the tabs are kept. Titles
               // are rewritten only where they differ, so no rebuild happens and the current
               // selection stays.
               if (activity.binding.tabLayout.getTabCount() == sensors.size() + 1) {
                  // Tabs already match the sensor list: only refresh their titles
                  int tabIndex;
                  for (int i = 0; i < sensors.size(); i = tabIndex) {
                     TabLayout tabLayout = activity.binding.tabLayout;
                     tabIndex = i + 1;
                     Tab tab;
                     // Out-of-range indexes give a null tab, which is skipped below.
                     if (tabIndex >= 0) {
                        if (tabIndex < tabLayout.getTabCount()) {
                           tab = tabLayout.getTabAt(tabIndex);
                        } else {
                           tab = null;
                        }
                     } else {
                        tab = null;
                     }

                     Sensor sensor = (Sensor) sensors.get(i);
                     // A non-empty workpiece name wins over the sensor name;
                     // SensorNameUtils.resolveSensorName gets that name plus the ID to build the
                     // title.
                     String title = SensorNameUtils.resolveSensorName(activity,
                           sensor.getWorkpieceName() != null && !sensor.getWorkpieceName().isEmpty()
                           ? sensor.getWorkpieceName() : sensor.getName(), sensor.getSensorId());
                     if (tab != null && !title.equals(tab.getText())) {
                        tab.setText(title);
                     }
                  }
               } else {
                  // Rebuild the tabs: "all sensors" first, then one tab per sensor
                  activity.binding.tabLayout.removeAllTabs();
                  TabLayout tabLayout = activity.binding.tabLayout;
                  Tab allTab = tabLayout.newTab();
                  View parent = allTab.parent;
                  if (parent == null) {
                     throw new IllegalArgumentException("Tab not attached to a TabLayout");
                  }

                  allTab.setText(parent.getResources().getText(R.string.all_sensors));
                  boolean wasEmpty = tabLayout.getTabCount() == 0;
                  // The new tab is appended at the current tab count. A tab whose parent is
                  // another layout is rejected with IllegalArgumentException.
                  int insertPosition = tabLayout.getTabCount();
                  if (allTab.parent != tabLayout) {
                     throw new IllegalArgumentException("Tab belongs to a different TabLayout.");
                  }

                  tabLayout.addTab(allTab, insertPosition, false);
                  TabView tabView = allTab.view;
                  tabView.setSelected(false);
                  tabView.setActivated(false);
                  // Only a tab added to an empty list is passed to selectTab() here.
                  if (wasEmpty) {
                     TabLayout owner = allTab.parent;
                     if (owner == null) {
                        throw new IllegalArgumentException("Tab not attached to a TabLayout");
                     }

                     owner.selectTab(allTab);
                  }

                  int selectedTab = 0;
                  for (int i = 0; i < sensors.size(); i++) {
                     Sensor sensor = (Sensor) sensors.get(i);
                     String title = SensorNameUtils.resolveSensorName(activity,
                           sensor.getWorkpieceName() != null && !sensor.getWorkpieceName().isEmpty()
                           ? sensor.getWorkpieceName() : sensor.getName(), sensor.getSensorId());
                     Tab sensorTab = activity.binding.tabLayout.newTab();
                     sensorTab.setText(title);
                     TabLayout sensorTabLayout = activity.binding.tabLayout;
                     boolean sensorTabsEmpty = sensorTabLayout.getTabCount() == 0;
                     int sensorPosition = sensorTabLayout.getTabCount();
                     if (sensorTab.parent != sensorTabLayout) {
                        throw new IllegalArgumentException("Tab belongs to a different TabLayout.");
                     }

                     sensorTabLayout.addTab(sensorTab, sensorPosition, false);
                     TabView sensorTabView = sensorTab.view;
                     sensorTabView.setSelected(false);
                     sensorTabView.setActivated(false);
                     if (sensorTabsEmpty) {
                        TabLayout owner = sensorTab.parent;
                        if (owner == null) {
                           throw new IllegalArgumentException("Tab not attached to a TabLayout");
                        }

                        owner.selectTab(sensorTab);
                     }

                     // The remembered ID came from the previous list, so the match lands on that
                     // sensor's new tab. For example, tab 2 selected gives the ID of old sensor 1;
                     // with one sensor added first it matches at i = 2, giving selectedTab 3. If
                     // two sensors share the ID the later one wins. A null ID leaves selectedTab
                     // at 0, the all-sensors tab.
                     if (sensor.getSensorId().equals(selectedSensorId)) {
                        selectedTab = i + 1;
                     }
                  }

                  // Restore the previously selected sensor tab
                  TabLayout selectTabLayout = activity.binding.tabLayout;
                  Tab tabToSelect;
                  if (selectedTab >= 0) {
                     if (selectedTab < selectTabLayout.getTabCount()) {
                        tabToSelect = selectTabLayout.getTabAt(selectedTab);
                     } else {
                        tabToSelect = null;
                     }
                  } else {
                     tabToSelect = null;
                  }

                  if (tabToSelect != null) {
                     TabLayout owner = tabToSelect.parent;
                     if (owner == null) {
                        throw new IllegalArgumentException("Tab not attached to a TabLayout");
                     }

                     owner.selectTab(tabToSelect);
                  }
               }

               // The adapter's name map is rebuilt from the raw list, keyed by sensor ID, using
               // the workpiece name when non-empty and otherwise the sensor name, without
               // resolveSensorName. A duplicate ID keeps the last sensor's name. This step runs
               // after both tab paths, then notifyDataSetChanged redraws every row.
               HashMap names = new HashMap<>();
               for (Sensor sensor : (List<Sensor>) list) {
                  String name = sensor.getWorkpieceName() != null && !sensor.getWorkpieceName().isEmpty()
                        ? sensor.getWorkpieceName() : sensor.getName();
                  names.put(sensor.getSensorId(), name);
               }

               HistoryAdapter adapter = activity.adapter;
               adapter.sensorNames.clear();
               adapter.sensorNames.putAll(names);
               adapter.notifyDataSetChanged();
            }

            return;
         }
         case 1: {
            List list = (List) value;
            if (list != null) {
               // 8 and 0 are View.GONE and View.VISIBLE. A non-empty list shows the recycler view
               // and hands the items to the adapter; a null or empty list shows only the empty
               // view and leaves the adapter's old items in place.
               if (!list.isEmpty()) {
                  activity.binding.emptyView.setVisibility(8);
                  activity.binding.recyclerView.setVisibility(0);
                  activity.adapter.setItems(list);
                  return;
               }
            }

            activity.binding.emptyView.setVisibility(0);
            activity.binding.recyclerView.setVisibility(8);
            return;
         }
         case 2: {
            Boolean refreshing = (Boolean) value;
            activity.binding.swipeRefresh.setRefreshing(refreshing);
            return;
         }
         case 3: {
            Boolean loading = (Boolean) value;
            // true shows the progress bar (0, VISIBLE), false hides it (8, GONE).
            activity.binding.progressBar.setVisibility(loading.booleanValue() ? 0 : 8);
            return;
         }
         case 4: {
            // The Integer is passed as the only format argument of total_records.
            Object[] args = new Object[]{(Integer) value};
            activity.binding.tvTotalRecords.setText(activity.getString(R.string.total_records, args));
            return;
         }
         default: {
            String message = (String) value;
            // Null or empty messages are ignored; others show as a short toast, since duration 0
            // is Toast.LENGTH_SHORT.
            if (message != null && !message.isEmpty()) {
               Toast.makeText(activity, message, 0).show();
            }

            return;
         }
      }
   }

   @Override
   public final void onRefresh() {
      // Retrying reloads history with loadHistory(true), the same call the tolerance filter dialog
      // makes.
      activity.viewModel.loadHistory(true);
   }
}
