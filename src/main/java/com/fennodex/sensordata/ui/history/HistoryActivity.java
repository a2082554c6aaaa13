/*
 * Builds the history screen: it binds the layout, obtains a HistoryViewModel and attaches a
 * HistoryAdapter to rvHistory with a linear layout. Scrolling, pull-to-refresh, tab selection, the
 * time and status chips, the clear button and toolbar navigation each get a listener bound to this
 * activity. Six HistoryObserver instances, indexed 0 to 5, watch records, items, refreshing,
 * loading, count and error.
 */
package com.fennodex.sensordata.ui.history;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.databinding.ActivityHistoryBinding;

import androidx.lifecycle.ViewModelProvider;
import app.dialog2.DeviceCallback;

import app.devices.GeneratedActivityBase;

import app.history.HistoryAdapter;
import app.history.HistoryMenuClickListener;
import app.history.HistoryObserver;
import app.history.ScrollLoadListener;
import app.history.TabKeyCallbackWrapper;

import java.util.ArrayList;

/**
 * 历史数据界面的Activity
 * 提供历史数据查询、筛选和展示功能
 */
public class HistoryActivity extends GeneratedActivityBase {

    // MVVM相关组件
    public ActivityHistoryBinding binding;
    public HistoryViewModel viewModel;
    public HistoryAdapter adapter;

    public final ArrayList items = new ArrayList<>();

    public HistoryActivity() {
        // Passes 1 to GeneratedActivityBase, where DeviceListActivity passes 0.
        super(1);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityHistoryBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.toolbar.setNavigationOnClickListener(new HistoryMenuClickListener(this, 0));

        viewModel = new ViewModelProvider(this).get(HistoryViewModel.class);

        adapter = new HistoryAdapter();
        // The layout manager is kept in a local so the same instance can be given both to
        // rvHistory and to ScrollLoadListener.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        binding.rvHistory.setLayoutManager(layoutManager);
        binding.rvHistory.setAdapter(adapter);

        // 滚动监听
        binding.rvHistory.addOnScrollListener(new ScrollLoadListener(this, layoutManager, 0));

        // The refresh listener reuses HistoryObserver with index 6, outside the 0 to 5 range used
        // for the LiveData observers further down.
        binding.swipeRefresh.setOnRefreshListener(new HistoryObserver(this, 6));
        binding.swipeRefresh.setColorSchemeResources(R.color.primary);

        // 监听Tab切换
        binding.tabLayout.addOnTabSelectedListener(new TabKeyCallbackWrapper(this));

        // 设置筛选芯片点击监听
        binding.chipTime.setOnClickListener(new HistoryMenuClickListener(this, 1));
        // HistoryMenuClickListener indices are 0 for navigation, 1 for the time chip, 2 for the
        // status chip and 3 for the clear button.
        binding.chipStatus.setOnClickListener(new HistoryMenuClickListener(this, 2));
        // 绑定清空历史按钮点击事件
        binding.btnClear.setOnClickListener(new HistoryMenuClickListener(this, 3));

        // 观察传感器列表变化
        viewModel.records.observe(this, new HistoryObserver(this, 0));
        // 观察历史记录列表变化
        viewModel.items.observe(this, new HistoryObserver(this, 1));
        // 观察下拉刷新状态
        viewModel.refreshing.observe(this, new HistoryObserver(this, 2));
        // 观察加载状态
        viewModel.loading.observe(this, new HistoryObserver(this, 3));
        // 观察数据总数变化
        viewModel.count.observe(this, new HistoryObserver(this, 4));
        // 观察错误消息
        viewModel.error.observe(this, new HistoryObserver(this, 5));
    }
}
