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

import app.refresh.RetryListener;
import app.sensor.ui.SensorNameUtils;
import app.tabs.TabItem;
import app.tabs.TabView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class HistoryObserver implements Observer, RetryListener {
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
               ArrayList sensors = activity.sensors;
               sensors.clear();
               sensors.addAll(list);
               // Tab 0 is the all-sensors tab and tab n shows sensor n-1, so the selected sensor's
               // ID is read by index from the already replaced list; for example, tab 2 selected
               // gives index 1. Tab 0, no selection (-1) or an index past the new list's end
               // leaves the ID null.
               int selectedTabPosition = activity.binding.tabLayout.getSelectedTabPosition();
               int selectedIndex;
               String selectedSensorId;
               if (selectedTabPosition > 0 && (selectedIndex = selectedTabPosition - 1) < sensors.size()) {
                  selectedSensorId = ((Sensor) sensors.get(selectedIndex)).getSensorId();
               } else {
                  selectedSensorId = null;
               }

               // Equal counts (one tab per sensor plus the all tab) mean the tabs are kept. Titles
               // are rewritten only where they differ, so no rebuild happens and the current
               // selection stays.
               if (activity.binding.tabLayout.getTabCount() == sensors.size() + 1) {
                  // Tabs already match the sensor list: only refresh their titles
                  int tabIndex;
                  for (int i = 0; i < sensors.size(); i = tabIndex) {
                     TabLayout tabLayout = activity.binding.tabLayout;
                     tabIndex = i + 1;
                     TabItem tab;
                     // Out-of-range indexes give a null tab, which is skipped below.
                     if (tabIndex >= 0) {
                        if (tabIndex < tabLayout.getTabCount()) {
                           tab = (TabItem) tabLayout.b.get(tabIndex);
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
                     if (tab != null && !title.equals(tab.text)) {
                        tab.setText(title);
                     }
                  }
               } else {
                  // Rebuild the tabs: "all sensors" first, then one tab per sensor
                  activity.binding.tabLayout.f();
                  TabLayout tabLayout = activity.binding.tabLayout;
                  TabItem allTab = tabLayout.e();
                  View parent = allTab.parent;
                  if (parent == null) {
                     throw new IllegalArgumentException("Tab not attached to a TabLayout");
                  }

                  allTab.setText(parent.getResources().getText(R.string.all_sensors));
                  ArrayList tabs = tabLayout.b;
                  boolean wasEmpty = tabs.isEmpty();
                  // The new tab is appended at the current size of b. A tab whose parent is
                  // another layout is rejected with IllegalArgumentException.
                  int insertPosition = tabs.size();
                  if (allTab.parent != tabLayout) {
                     throw new IllegalArgumentException("Tab belongs to a different TabLayout.");
                  }

                  allTab.position = insertPosition;
                  tabs.add(insertPosition, allTab);
                  int tabCount = tabs.size();
                  int indicatorPosition = -1;
                  // Because the tab was appended, insertPosition + 1 equals tabCount, so this loop
                  // runs zero times and a is set to -1; for example, with no tabs yet,
                  // insertPosition is 0 and tabCount is 1.
                  for (int i = insertPosition + 1; i < tabCount; i++) {
                     if (((TabItem) tabs.get(i)).position == tabLayout.a) {
                        indicatorPosition = i;
                     }

                     ((TabItem) tabs.get(i)).position = i;
                  }

                  tabLayout.a = indicatorPosition;
                  TabView tabView = allTab.view;
                  tabView.setSelected(false);
                  tabView.setActivated(false);
                  int viewPosition = allTab.position;
                  // -2 and -1 are WRAP_CONTENT and MATCH_PARENT, so tabs are full height. When C
                  // is 1 and z is 0, each tab gets width 0 and weight 1 so the tabs share the row
                  // equally; otherwise each tab wraps its content.
                  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -1);
                  if (tabLayout.C == 1 && tabLayout.z == 0) {
                     params.width = 0;
                     params.weight = 1.0F;
                  } else {
                     params.width = -2;
                     params.weight = 0.0F;
                  }

                  tabLayout.d.addView(tabView, viewPosition, params);
                  // Only a tab added to an empty list is passed to g() here.
                  if (wasEmpty) {
                     TabLayout owner = allTab.parent;
                     if (owner == null) {
                        throw new IllegalArgumentException("Tab not attached to a TabLayout");
                     }

                     owner.g(allTab);
                  }

                  int selectedTab = 0;
                  for (int i = 0; i < sensors.size(); i++) {
                     Sensor sensor = (Sensor) sensors.get(i);
                     String title = SensorNameUtils.resolveSensorName(activity,
                           sensor.getWorkpieceName() != null && !sensor.getWorkpieceName().isEmpty()
                           ? sensor.getWorkpieceName() : sensor.getName(), sensor.getSensorId());
                     TabItem sensorTab = activity.binding.tabLayout.e();
                     sensorTab.setText(title);
                     TabLayout sensorTabLayout = activity.binding.tabLayout;
                     ArrayList sensorTabs = sensorTabLayout.b;
                     boolean sensorTabsEmpty = sensorTabs.isEmpty();
                     int sensorPosition = sensorTabs.size();
                     if (sensorTab.parent != sensorTabLayout) {
                        throw new IllegalArgumentException("Tab belongs to a different TabLayout.");
                     }

                     sensorTab.position = sensorPosition;
                     sensorTabs.add(sensorPosition, sensorTab);
                     int sensorTabCount = sensorTabs.size();
                     sensorPosition++;
                     int sensorIndicatorPosition = -1;
                     for (; sensorPosition < sensorTabCount; sensorPosition++) {
                        if (((TabItem) sensorTabs.get(sensorPosition)).position == sensorTabLayout.a) {
                           sensorIndicatorPosition = sensorPosition;
                        }

                        ((TabItem) sensorTabs.get(sensorPosition)).position = sensorPosition;
                     }

                     sensorTabLayout.a = sensorIndicatorPosition;
                     TabView sensorTabView = sensorTab.view;
                     sensorTabView.setSelected(false);
                     sensorTabView.setActivated(false);
                     int sensorViewPosition = sensorTab.position;
                     LinearLayout.LayoutParams sensorParams = new LinearLayout.LayoutParams(-2, -1);
                     if (sensorTabLayout.C == 1 && sensorTabLayout.z == 0) {
                        sensorParams.width = 0;
                        sensorParams.weight = 1.0F;
                     } else {
                        sensorParams.width = -2;
                        sensorParams.weight = 0.0F;
                     }

                     sensorTabLayout.d.addView(sensorTabView, sensorViewPosition, sensorParams);
                     if (sensorTabsEmpty) {
                        TabLayout owner = sensorTab.parent;
                        if (owner == null) {
                           throw new IllegalArgumentException("Tab not attached to a TabLayout");
                        }

                        owner.g(sensorTab);
                     }

                     // The remembered ID came from this same list, so the match lands on the old
                     // tab position. For example, tab 3 selected gives the ID of sensor 2, the
                     // match at i = 2 gives selectedTab 3, and if two sensors share the ID the
                     // later one wins. A null ID leaves selectedTab at 0, the all-sensors tab.
                     if (sensor.getSensorId().equals(selectedSensorId)) {
                        selectedTab = i + 1;
                     }
                  }

                  // Restore the previously selected sensor tab
                  TabLayout selectTabLayout = activity.binding.tabLayout;
                  TabItem tabToSelect;
                  if (selectedTab >= 0) {
                     if (selectedTab < selectTabLayout.getTabCount()) {
                        tabToSelect = (TabItem) selectTabLayout.b.get(selectedTab);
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

                     owner.g(tabToSelect);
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
   public final void onRetry() {
      // Retrying reloads history with loadHistory(true), the same call the tolerance filter dialog
      // makes.
      activity.viewModel.loadHistory(true);
   }
}
