/*
 * Base for five activity types that creates one ActivityComponentManager per activity on first use
 * and runs member injection once. activityKind is fixed by the constructor and picks both the
 * StartupAction registered as context-available listener and the component type inject() casts
 * generatedComponent() to. A subclass must therefore pass the number matching its own class: 0
 * device list, 1 history, 2 main, 3 sensor settings, anything else settings. Only the main
 * activity receives a field, sensorPrefs, from the singleton component.
 */
package app.devices;

import android.app.Activity;

import androidx.lifecycle.ViewModelProvider;

import com.fennodex.sensordata.ui.device.DeviceListActivity;
import com.fennodex.sensordata.ui.history.HistoryActivity;
import com.fennodex.sensordata.ui.main.MainActivity;
import com.fennodex.sensordata.ui.main.SensorSettingsActivity;
import com.fennodex.sensordata.ui.settings.SettingsActivity;

import app.di.ViewModelComponent;
import app.history.HistoryComponent;
import app.sensor.callbacks.MainComponent;
import app.sensor.callbacks.SensorSettingsComponent;
import app.sensor.ui.SensorPrefs;
import app.settings.listeners.SettingsComponent;

import app.dialog2.StartupAction;
import androidx.appcompat.app.AppCompatActivity;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

public abstract class GeneratedActivityBase extends AppCompatActivity implements GeneratedComponentManager<Object>  {

    public final Object componentLock = new Object();

    public volatile ActivityComponentManager componentHolder;

    public final int activityKind;

    public boolean injected = false;

    public GeneratedActivityBase(int activityKind) {
        this.activityKind = activityKind;
        // Each activity kind registers its own injection listener
        switch (activityKind) {
            case 1:
                // The second StartupAction argument is activityKind plus one, e.g. kind 2 passes 3;
                // kind 0 and every unlisted value pass 1.
                addOnContextAvailableListener(new StartupAction(this, 2));
                break;
            case 2:
                addOnContextAvailableListener(new StartupAction(this, 3));
                break;
            case 3:
                addOnContextAvailableListener(new StartupAction(this, 4));
                break;
            case 4:
                addOnContextAvailableListener(new StartupAction(this, 5));
                break;
            default:
                addOnContextAvailableListener(new StartupAction(this, 1));
                break;
        }
    }

    private final ActivityComponentManager ensureComponent() {
        // Double-checked locking: the volatile field lets later calls skip the lock, and the inner
        // check stops two threads from each creating a component.
        if (componentHolder == null) {
            synchronized (componentLock) {
                if (componentHolder == null) {
                    componentHolder = createComponent();
                }
            }
        }

        return componentHolder;
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    public final ActivityComponentManager getComponentManager() {
        return ensureComponent();
    }

    public final ActivityComponentManager createComponent() {
        return new ActivityComponentManager((Activity) this);
    }

    // Runs the member injection only once
    public final void inject() {
        // injected is set before the cast, so a throwing cast still leaves the flag true and later
        // calls return early.
        if (injected) {
            return;
        }

        injected = true;
        switch (activityKind) {
            case 0: {
                DeviceListComponent component = (DeviceListComponent) generatedComponent();
                DeviceListActivity activity = (DeviceListActivity) this;
                component.getClass();
                break;
            }
            case 1: {
                HistoryComponent component = (HistoryComponent) generatedComponent();
                HistoryActivity activity = (HistoryActivity) this;
                component.getClass();
                break;
            }
            case 2: {
                // generatedComponent() must return an ActivityComponentImpl here, because the
                // provider is read through that cast.
                MainComponent component = (MainComponent) generatedComponent();
                ((MainActivity) this).preferences = (SensorPrefs) ((ViewModelComponent) component).applicationComponent.preferenceManager.get();
                break;
            }
            case 3: {
                SensorSettingsComponent component = (SensorSettingsComponent) generatedComponent();
                SensorSettingsActivity activity = (SensorSettingsActivity) this;
                component.getClass();
                break;
            }
            default: {
                SettingsComponent component = (SettingsComponent) generatedComponent();
                SettingsActivity activity = (SettingsActivity) this;
                component.getClass();
                break;
            }
        }
    }

    // Wraps the default view model factory
    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
