/*
 * Single callback class for the stats screen; which method is called decides the behaviour, and
 * for t the kind given by StatsFragment also matters. onResult handles tab clicks, accept takes
 * each sensor list and keeps selectedKey valid, t redraws on device-state or config changes, and a
 * handles pull-to-refresh. Every redraw path sets selectedKey before calling
 * StatsFragment.showStats or showEmptyStats, which read it.
 */
package ui.history;

import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.reactivex.rxjava3.functions.Consumer;

import app.sensor.callbacks.StringCallback;
import app.sensor.ui.ListUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class StatsListener implements Consumer, Observer, StringCallback, SwipeRefreshLayout.OnRefreshListener {

    public final int kind;

    public final StatsFragment fragment;

    public StatsListener(StatsFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onResult(String key) {

      StatsFragment fragment = this.fragment;
      //点击切换设备页签
      fragment.selectedKey = key;
      // The redraw uses the view model's current configs, not data carried by the tab list.
      fragment.summaryAdapter.setSelected(key);
      fragment.showStats((Map) fragment.viewModel.sensorConfigs.getValue());

    }

    // kind 1：设备状态更新，重新读取传感器配置；其他：直接使用传入的配置
    @Override
    public final void onChanged(Object that) {
        int kind = this.kind;
        StatsFragment fragment = this.fragment;
        Map map = (Map) that;
        switch (kind) {
            case 1:
                fragment.showStats((Map) fragment.viewModel.sensorConfigs.getValue());
                return;
            default:
                fragment.showStats(map);
                return;
        }
    }

    @Override
    public final void accept(Object o) {
        List list = (List) o;
        StatsFragment fragment = this.fragment;
        ArrayList sensors = ListUtils.toSensorList(list);
        ArrayList keys = ListUtils.collectKeys(sensors);
        fragment.summaryAdapter.setItems(keys);
        fragment.summaryAdapter.setSensors(sensors);
        // An empty list sets selectedKey to "" and blanks the panel, and a selection still present
        // is kept without a redraw. Otherwise the first key is chosen, e.g. keys ["2","5"] with
        // selectedKey "1" selects "2".
        if (keys.isEmpty()) {
            fragment.selectedKey = "";
            fragment.showEmptyStats();
        } else if (!keys.contains(fragment.selectedKey)) {
            fragment.selectedKey = (String) keys.get(0);
            fragment.summaryAdapter.setSelected(fragment.selectedKey);
            fragment.showStats((Map) fragment.viewModel.sensorConfigs.getValue());
        }

    }

    @Override
    public final void onRefresh() {
        StatsFragment fragment = this.fragment;
        fragment.viewModel.subscribeSensorStream();
        // The refresh indicator is turned off right after resubscribing, not when new data
        // arrives.
        fragment.binding.swipeRefresh.setRefreshing(false);
    }
}
