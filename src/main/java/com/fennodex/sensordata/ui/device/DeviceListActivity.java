/*
 * Hosts the device list screen: it inflates the view binding, obtains a DeviceListViewModel and
 * attaches a DeviceAdapter to the rvDevices RecyclerView. Toolbar navigation and the scan button
 * share ToolbarClickListener with modes 0 and 1, and device taps go to a DeviceScanHandler. The
 * devices, scanning and statusMessage streams are observed with DeviceListObserver indices 0, 1
 * and 2, and any scan is stopped when the activity is destroyed.
 */
package com.fennodex.sensordata.ui.device;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.fennodex.sensordata.databinding.ActivityDeviceListBinding;

import androidx.lifecycle.ViewModelProvider;
import app.dialog2.DeviceCallback;

import app.devices.DeviceAdapter;
import app.devices.DeviceListObserver;
import app.devices.DeviceScanHandler;
import app.devices.GeneratedActivityBase;
import app.devices.ToolbarClickListener;

import java.util.ArrayList;

/**
 * 设备列表界面的Activity
 */
public class DeviceListActivity extends GeneratedActivityBase {

    public ActivityDeviceListBinding binding;
    public DeviceListViewModel viewModel;
    public DeviceAdapter adapter;

    public DeviceListActivity() {
        super(0);
    }

    /**
     * The binding must be set as the content view before any of its views are used, and viewModel
     * must be assigned before the three observe calls at the end.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityDeviceListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // 设置返回按钮监听器
        binding.toolbar.setNavigationOnClickListener(new ToolbarClickListener(this, 0));

        // 初始化ViewModel
        viewModel = new ViewModelProvider(this).get(DeviceListViewModel.class);

        // 设置RecyclerView适配器和布局管理器
        DeviceAdapter deviceAdapter = new DeviceAdapter();
        deviceAdapter.items = new ArrayList<>();
        adapter = deviceAdapter;
        binding.rvDevices.setLayoutManager(new LinearLayoutManager(this));
        binding.rvDevices.setAdapter(adapter);

        // 设置设备点击监听器
        adapter.listener = new DeviceScanHandler(0, this);

        // 设置扫描按钮点击监听器
        binding.btnScan.setOnClickListener(new ToolbarClickListener(this, 1));

        // 观察设备列表变化
        viewModel.devices.observe(this, new DeviceListObserver(this, 0));

        // 观察扫描状态变化
        viewModel.scanning.observe(this, new DeviceListObserver(this, 1));

        // 观察状态消息变化
        viewModel.statusMessage.observe(this, new DeviceListObserver(this, 2));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // 停止扫描
        DeviceListViewModel model = viewModel;
        // The scan is stopped and scanning reset here as well as in the view model's onCleared,
        // because the view model can outlive this activity across a configuration change.
        model.bleRepository.stopScan();
        model.scanning.setValue(Boolean.FALSE);
    }
}
