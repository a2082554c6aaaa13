/*
 * Shows the live measurement screen: a grid of sensor cards, a measurement-control button, an
 * auto-mode toggle and a manual-acquire button, all wired to the MainViewModel shared across the
 * activity. Setup happens in K, which creates RealtimeActions listeners of different kinds and
 * subscribes uistateobserver instances to the view model's state streams. binding is non-null only
 * from inflation in A until teardown in C. The remaining overrides supply a wrapped context and a
 * lazily created component manager; the injector cast in the attach paths depends on both.
 */
package ui.history;

import android.animation.ObjectAnimator;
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

import app.sensor.callbacks.SensorCardAdapter;
import com.fennodex.sensordata.databinding.FragmentRealtimeBinding;
import com.fennodex.sensordata.ui.main.MainViewModel;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

public class RealtimeFragment extends Fragment implements GeneratedComponentManager<Object> {


    public FragmentRealtimeBinding binding;
    public MainViewModel viewModel;
    /**
     * Seeded from dataCount when K runs, falling back to 0 when no count exists yet.
     */
    public long lastTimestamp = 0;
    public SensorCardAdapter adapter;
    public static final int DEFAULT_VALUE = 0;
    public ObjectAnimator pulseAnimator;

    public RealtimeFragment() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentRealtimeBinding.inflate(inflater, container, false);

        return binding.rootLayout;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // 停止脉冲动画
        if (pulseAnimator != null) {
            // pulseAnimator is null until some pulse has been created, hence the check.
            pulseAnimator.cancel();
        }

        binding = null; // 防止内存泄漏
    }

    public ContextWrapper viewContext;

    /**
     * Both attach paths build the wrapped context and run the injector cast once; the injected
     * flag makes any later attach skip the cast.
     */
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        initComponentContext();
        if (!injected) {
            injected = true;
            ((RealtimeFragmentInjector) generatedComponent()).getClass();
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper context = viewContext;
        // Fails with the given message if an earlier attach built viewContext around a different
        // activity.
        Preconditions.checkState(
                context == null || FragmentComponentManager.findActivity(context) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initComponentContext();
        if (!injected) {
            injected = true;
            ((RealtimeFragmentInjector) generatedComponent()).getClass();
        }
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater baseLayoutInflater = super.onGetLayoutInflater(savedInstanceState);
        // Every inflater handed out is a clone whose context wraps this fragment.
        return baseLayoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(baseLayoutInflater, this));
    }

    /**
     * Returns null only when there is no base context and none was ever recorded; otherwise it
     * returns viewContext, creating it on first use.
     */
    @Override
    public final Context getContext() {
        if (super.getContext() == null && !contextInitialized) {
            return null;
        }
        initComponentContext();
        return viewContext;
    }

    /**
     * Runs its body at most once, because viewContext is built only while it is null;
     * contextInitialized keeps the FragmentGetContextFix result for the base context.
     */
    public final void initComponentContext() {
        if (viewContext == null) {
            Context context = super.getContext();
            viewContext = FragmentComponentManager.createContextWrapper(context, this);
            contextInitialized = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    /**
     * Double-checked locking: the volatile componentManager is created once under componentLock,
     * so concurrent first callers share one instance.
     */
    @Override
    public final Object generatedComponent() {
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return componentManager.generatedComponent();
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public final Object componentLock = new Object();
    /** Cached ComponentManager for this Fragment. */
    public volatile FragmentComponentManager componentManager;
    /** Whether the Hilt Fragment has been injected. */
    public boolean injected = false;
    public boolean resumed = false;
    public boolean contextInitialized;
    /** True while UiStateObserver sets cbAutoMode itself, so ConnectedPredicate ignores that change. */
    public boolean syncingAutoMode = false;

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // 使用 Activity 作用域共享 ViewModel
        viewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
        // 初始化适配器
        adapter = new SensorCardAdapter();
        // Cards start with an empty list; kind 0 handles card actions and kind 1 handles the
        // measurement-control button.
        adapter.items = new ArrayList<>();
        adapter.actionListener = new RealtimeActions(this, 0);
        getContext();
        binding.sensorCardList.setLayoutManager(new GridLayoutManager(getContext(), 1));
        binding.sensorCardList.setAdapter(adapter);
        binding.btnMeasurementControl.setOnButtonActionListener(new RealtimeActions(this, 1));
        MaterialButton cbAutoMode = binding.cbAutoMode;
        ConnectedPredicate function = new ConnectedPredicate(this);
        cbAutoMode.addOnCheckedChangeListener(function);

        // 初始化手动采集按钮
        binding.btnManualAcquire.setAllCaps(false);

        binding.btnManualAcquire.setOnClickListener(new ActionClickListener(0, this));

        // 初始化最后时间戳
        Long dataCount = (Long) viewModel.dataCount.getValue();
        lastTimestamp = (dataCount != null) ? dataCount.longValue() : 0L;

        // 观察数据计数
        viewModel.dataCount.observe(getViewLifecycleOwner(), new UiStateObserver(this, 1));

        // 观察测量状态（暂停/继续）
        viewModel.measurementState.observe(getViewLifecycleOwner(), new UiStateObserver(this, 2));

        // 观察自动采集状态
        viewModel.autoTrigger.observe(getViewLifecycleOwner(), new UiStateObserver(this, 3));
        // 观察设备状态
        viewModel.deviceStates.observe(getViewLifecycleOwner(), new UiStateObserver(this, 4));
        // 观察阻塞状态
        viewModel.blockingState.observe(getViewLifecycleOwner(), new UiStateObserver(this, 0));

    }

}
