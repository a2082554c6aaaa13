/*
 * Shows per-sensor statistics: a horizontal tab row of sensor keys and a two-column grid of metric
 * cards, plus the selected sensor's ID, operator, standard value and tolerance range. K subscribes
 * to the sensor repository stream and observes deviceStates and sensorConfigs, all through
 * StatsListener. Every update ends in showStats for the key held in selectedKey. The subscription
 * is kept in disposables, which C clears before binding is nulled. showStats and showEmptyStats
 * dereference binding, so they only work while the view exists.
 */
package ui.history;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.content.ContextWrapper;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.history.HistoryAdapter;
import app.sensor.callbacks.ColoredLabel;
import app.sensor.callbacks.MetricAdapter;
import app.sensor.callbacks.SensorInfo;
import app.sensor.callbacks.ThresholdConfig;
import app.sensor.ui.SensorNameUtils;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.databinding.FragmentStatsBinding;
import com.fennodex.sensordata.ui.main.MainViewModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Map;

public class StatsFragment extends Fragment implements GeneratedComponentManager<Object> {


    public ContextWrapper viewContext;
    public FragmentStatsBinding binding;
    public MainViewModel viewModel;
    public HistoryAdapter summaryAdapter;
    public MetricAdapter statsAdapter;
    /**
     * Replaced by the first available key, or by "" when a sensor list arrives with no keys.
     */
    public String selectedKey = "1";  // 默认选中Sensor 1
    public static final int DEFAULT_VALUE = 0;
    /**
     * Holds the repository subscription made in K.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();

    public StatsFragment() {}

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentStatsBinding.inflate(inflater, container, false);
        return binding.rootLayout;
    }

    @Override
    public final void onDestroyView() {
        // Subscriptions are released before binding is set to null.
        disposables.clear();
        super.onDestroyView();
        binding = null;
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater baseLayoutInflater = super.onGetLayoutInflater(savedInstanceState);
        return baseLayoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(baseLayoutInflater, this));
    }

    @Override
    public final Context getContext() {
        if (super.getContext() == null && !contextInitialized) {
            return null;
        }
        initComponentContext();
        return viewContext;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // 使用 Activity 作用域共享 ViewModel
        viewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);

        // 初始化标签适配器
        summaryAdapter = new HistoryAdapter(new StatsListener(this, 3));
        RecyclerView statsTabs = binding.statsTabs;
        getContext();
        statsTabs.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        binding.statsTabs.setAdapter(summaryAdapter);

        // 初始化统计指标适配器
        statsAdapter = new MetricAdapter();
        statsAdapter.items = new ArrayList<>();
        RecyclerView metricsList = binding.metricsList;
        getContext();
        metricsList.setLayoutManager(new GridLayoutManager(getContext(), 2));
        binding.metricsList.setAdapter(statsAdapter);

        // 设置下拉刷新
        binding.swipeRefresh.setOnRefreshListener(new StatsListener(this, 4));
        // The refresh spinner uses the primary, success and error colors.
        binding.swipeRefresh.setColorSchemeColors(
            getResources().getColor(R.color.primary, null),
            getResources().getColor(R.color.success, null),
            getResources().getColor(R.color.error, null)
        );

        // 订阅传感器数据流
        Flowable observable = viewModel.sensorRepository.observeSensors().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        // Kind 0 receives each sensor list through accept; failures go to ErrorConsumer kind 3.
        StatsListener consumer = new StatsListener(this, 0);

        LogErrorConsumer consumer2 = new LogErrorConsumer(3);
        Disposable subscription = observable.subscribe(consumer, consumer2);

        // Registered so that C releases it together with the fragment's other subscriptions.
        disposables.add(subscription);


        // 观察设备状态与传感器配置
        viewModel.deviceStates.observe(getViewLifecycleOwner(), new StatsListener(this, 1));
        viewModel.sensorConfigs.observe(getViewLifecycleOwner(), new StatsListener(this, 2));

    }

    public static String formatDouble(double value, String unit) {
            String fmt = "in".equals(unit) ? "%.5f" : "%.3f";
            String zeroText = "in".equals(unit) ? "0.00000" : "0.000";
            // Inches get five decimals and other units three: 0.0 returns "0.000" and 1.5 becomes
            // "1.500" in mm.
            if (value == 0.0) {
                return zeroText;
            }
            // 不足小数0补齐
            return String.format(fmt, value);
    }

    public static String formatCount(int value) {
        // Example: 1234567 becomes "1,234,567"; the grouping separator follows the default locale.
        if (value == 0) {
            return "0";
        }
        // 千位分割
        return String.format("%,d", value);
    }

    /**
     * Resets every field to placeholders and detaches the metrics adapter; showStats reattaches it
     * when data is present.
     */
    public final void showEmptyStats() {
        binding.sensorIdText.setText("--");
        binding.operatorsText.setText(getString(R.string.operator_display, getString(R.string.operator_not_recorded)));
        binding.standardValueText.setText(R.string.not_set);
        binding.toleranceRangeText.setText(R.string.not_set);

        if (binding.metricsList.getAdapter() != null) {
            binding.metricsList.setAdapter(null);
        }
    }

    public final void showStats(Map<String, ThresholdConfig> stats) {
        // A missing key and a null entry both fall back to showEmptyStats, so the panel is blank
        // until configs contain selectedKey.
        if (stats == null || !stats.containsKey(selectedKey)) {
            showEmptyStats();
            return;
        }

        ThresholdConfig data = stats.get(selectedKey);
        if (data == null) {
            showEmptyStats();
            return;
        }

        // Sensor ID、用户名展示
        // 从 deviceStates 获取对应的 SensorInfo
        SensorInfo sensor = (viewModel.deviceStates.getValue() != null) ? (SensorInfo) ((Map) viewModel.deviceStates.getValue()).get(selectedKey) : null;

        // 构建显示 ID：优先使用 SensorInfo.address，其次 defaultName —— 两者均须为合法 MAC 才会显示
        String displayId;
        if (sensor != null && SensorNameUtils.isValidMac(sensor.address)) {
            displayId = SensorNameUtils.trimOrEmpty(sensor.address);
        } else if (sensor != null && SensorNameUtils.isValidMac(sensor.defaultName)) {
            displayId = SensorNameUtils.trimOrEmpty(sensor.defaultName);
        } else {
            displayId = "--";
        }
        binding.sensorIdText.setText(displayId);

        // An absent or empty operator name falls back to the not-recorded text.
        binding.operatorsText.setText(getString(R.string.operator_display,
                (data.operators == null || data.operators.isEmpty()) ? getString(R.string.operator_not_recorded) : data.operators));

        // The unit comes from the sensor, or from the value_unit string when the sensor's unit is
        // empty; the standard value, the tolerance range and the statistics all use it.
        String statUnit = (sensor != null && sensor.displayAddress != null && !sensor.displayAddress.isEmpty()) ? sensor.displayAddress : getString(R.string.value_unit);
        // 显示标准值/公差范围，单位为 in 时保留 5 位小数
        if (sensor != null) {
            // "in" selects five decimals and anything else three: standardSize 0.25 shows as
            // 0.25000 in inches and 0.250 otherwise.
            String fuc = "in".equals(statUnit) ? "%.5f" : "%.3f";
            if (sensor.standardSize != null) {
                binding.standardValueText.setText(String.format(fuc, sensor.standardSize));
            } else {
                binding.standardValueText.setText(R.string.not_set);
            }

            // 计算公差范围
            if (sensor.upperBound != null && sensor.lowerBound != null) {
                binding.toleranceRangeText.setText(String.format(fuc + " ~ " + fuc,
                        sensor.lowerBound, sensor.upperBound));
            } else if (sensor.lowerBound != null) {
                binding.toleranceRangeText.setText(String.format("≥ " + fuc, sensor.lowerBound));
            } else if (sensor.upperBound != null) {
                binding.toleranceRangeText.setText(String.format("≤ " + fuc, sensor.upperBound));
            } else {
                binding.toleranceRangeText.setText(R.string.not_set);
            }
        } else {
            binding.standardValueText.setText(R.string.not_set);
            binding.toleranceRangeText.setText(R.string.not_set);
        }

        // 构建指标列表
        ArrayList<ColoredLabel> items = new ArrayList<>();
        items.add(new ColoredLabel(R.color.primary, getString(R.string.stat_total_points), formatCount(data.totalCount)));
        items.add(new ColoredLabel(R.color.success, getString(R.string.stat_in_tolerance), formatCount(data.inToleranceCount)));
        items.add(new ColoredLabel(getString(R.string.stat_average), formatDouble(data.average, statUnit)));
        items.add(new ColoredLabel(getString(R.string.stat_max), formatDouble(data.max, statUnit)));
        items.add(new ColoredLabel(getString(R.string.stat_min), formatDouble(data.min, statUnit)));
        // The pass rate is printed as stored with one decimal, e.g. 87.25 shows as 87.3%; zero
        // shows 0.0%.
        items.add(new ColoredLabel(R.color.success, getString(R.string.stat_pass_rate),
                data.passRate == 0.0 ? "0.0%" : String.format("%.1f%%", data.passRate)));
        items.add(new ColoredLabel(R.color.tolerance_above, getString(R.string.stat_above_upper), formatCount(data.aboveUpperCount)));
        items.add(new ColoredLabel(R.color.tolerance_below, getString(R.string.stat_below_lower), formatCount(data.belowLowerCount)));

        statsAdapter.items = items;
        statsAdapter.notifyDataSetChanged();

        // Reattaches the adapter in case showEmptyStats removed it earlier.
        if (binding.metricsList.getAdapter() == null) {
            binding.metricsList.setAdapter(statsAdapter);
        }
    }


    public final Object componentLock = new Object();

    @Override
    public final Object generatedComponent() {
        if (this.componentManager == null) {

            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = new FragmentComponentManager(this);
                }
            }

        }
        return this.componentManager.generatedComponent();
    }

    public volatile FragmentComponentManager componentManager;
    public boolean injected = false;
    public boolean contextInitialized;

    /**
     * Builds viewContext only while it is null, so repeated calls keep the first wrapper and its
     * contextInitialized result.
     */
    public final void initComponentContext() {
        if (this.viewContext == null) {
            Context context = super.getContext();
            this.viewContext = FragmentComponentManager.createContextWrapper(context, this);
            this.contextInitialized = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        this.initComponentContext();
        if (!this.injected) {
            this.injected = true;
            ((StatsFragmentInjector) generatedComponent()).getClass();
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper context = this.viewContext;
        Preconditions.checkState(context == null || FragmentComponentManager.findActivity(context) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        this.initComponentContext();
        if (!this.injected) {
            this.injected = true;
            ((StatsFragmentInjector) generatedComponent()).getClass();
        }
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
