/*
 * Handles clicks for several unrelated controls through one listener: `kind` selects the action
 * and `source` is cast to the object that action works on, so each kind must be paired with the
 * matching source type or the cast throws ClassCastException. Kind 0 triggers a manual save or
 * collection on the realtime screen through the view model, kind 2 clears a text field, kind 3
 * hands off to an ActionController, and any other kind toggles whether a password field is masked.
 * Nothing is kept between clicks except the state held by the source objects.
 */
package ui.history;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.acquisition2.BatchAcquisition;
import app.acquisition2.DataAcquisition;
import app.acquisition2.DataAcquisitionFactory;

import io.reactivex.rxjava3.schedulers.Schedulers;

import app.dialog2.Task;

import app.schedule.SchedulerHolder;

import app.sensor.callbacks.MainViewModelCallback;
import app.sensor.callbacks.RecordingState;
import app.sensor.callbacks.SensorListTask;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.ui.main.MainViewModel;

import fragment.MultiTypeCallback;

import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver;

import io.reactivex.rxjava3.core.Single;

import textfield.ActionController;
import textfield.PasswordFieldController;
import textfield.TextFieldController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    /**
     * Its runtime type must match the branch that kind selects.
     */
    public final Object source;
    public ActionClickListener(final int kind, final Object o) {
        this.kind=kind;
        this.source=o;
    }
    @Override
    public final void onClick(final View view) {
        switch (kind){
            case 1: {
                final com.google.android.material.datepicker.MaterialDatePicker picker = (com.google.android.material.datepicker.MaterialDatePicker)this.source;
                picker.dismiss();
                return;
            }
            case 3:
                ((ActionController)this.source).performAction();
                return;
            case 0: {
                final RealtimeFragment realtimeFragment = (RealtimeFragment)this.source;
                // Manual saving is offered only while measuring; a null state also counts as not
                // recording and shows the toast.
                if ((RecordingState) realtimeFragment.viewModel.measurementState.getValue() != RecordingState.RECORDING) {
                    Toast.makeText(realtimeFragment.getContext(), R.string.toast_start_measure_first, Toast.LENGTH_SHORT).show();
                }
                else {
                    MainViewModel viewModel = realtimeFragment.viewModel;
                    // resetting is set true below before a batch collection starts, so further
                    // clicks do nothing until it is cleared again.
                    if (viewModel.resetting) {
                        return;
                    }
                    final DataAcquisition acquisitionStrategy = viewModel.acquisitionStrategy;
                    // A batch strategy already in place collects from devices; otherwise the
                    // factory's current strategy decides how to save.
                    if (acquisitionStrategy instanceof BatchAcquisition) {
                        final BatchAcquisition batchAcquisition = (BatchAcquisition)acquisitionStrategy;
                        final List<String> connectedDevices = viewModel.multiDeviceManager.getConnectedDevices();
                        Object o;
                        // Addresses come from the first non-empty source, in this order: connected
                        // devices, known devices, then the batch buffer's keys; with nothing
                        // connected but two known devices, those two are used.
                        if (connectedDevices.isEmpty()) {
                            o = viewModel.multiDeviceManager.getKnownDevices();
                        }
                        else {
                            o = connectedDevices;
                        }
                        Object batchAddresses = o;
                        if (((List)o).isEmpty()) {
                            batchAddresses = new ArrayList<String>(batchAcquisition.batchBuffer.keySet());
                        }
                        if (((List)batchAddresses).isEmpty()) {
                            viewModel.disconnectEvents.setValue(MainViewModel.getStringRes(R.string.toast_no_connected_devices));
                        }
                        else {
                            // A copy is handed to the task, so later changes to the source lists
                            // don't reach it.
                            final List devices = new ArrayList<Object>((Collection<?>)batchAddresses);
                            viewModel.disconnectEvents.setValue(MainViewModel.getStringRes(R.string.toast_collecting_devices, devices.size()));
                            viewModel.resetting = true;
                            final ConsumerSingleObserver observer = new ConsumerSingleObserver(new MultiTypeCallback(viewModel, 9, batchAcquisition), new MainViewModelCallback(viewModel, 9));
                            // The subscription is added to viewModel.disposables, so it is held
                            // with the view model's other subscriptions.
                            Single.fromCallable(new SensorListTask(viewModel, devices, 0)).subscribeOn(Schedulers.io()).observeOn(SchedulerHolder.getScheduler()).subscribe(observer);
                            viewModel.disposables.add(observer);
                        }
                    }
                    else {
                        Log.d("MainViewModel", ">>> [\u624b\u52a8\u4fdd\u5b58] \u5f00\u59cb\u6267\u884c");
                        DataAcquisition currentAcquisition;
                        // With no current strategy, one is created while the factory's lock is
                        // held.
                        if ((currentAcquisition = viewModel.acquisitionFactory.getCurrentAcquisition()) == null) {
                            Log.w("MainViewModel", ">>> [\u624b\u52a8\u4fdd\u5b58] \u7b56\u7565\u4e3a\u7a7a\uff0c\u5c1d\u8bd5\u521b\u5efa");
                            final DataAcquisitionFactory acquisitionFactory = viewModel.acquisitionFactory;
                            synchronized (acquisitionFactory) {
                                Log.d("DataAcquisitionFactory", ">>> [\u7b56\u7565\u521b\u5efa] create() \u8c03\u7528\uff0c\u4f7f\u7528\u9ed8\u8ba4\u6a21\u5f0f: 3");
                                currentAcquisition = acquisitionFactory.getSynchronizedAcquisition();
                            }
                        }
                        if (currentAcquisition instanceof BatchAcquisition) {
                            final BatchAcquisition batchAcquisition2 = (BatchAcquisition)currentAcquisition;
                            // Here the batch buffer's keys come first and known devices are the
                            // fallback, the reverse of the order in the branch above.
                            final List<String> list2 = new ArrayList<String>(batchAcquisition2.batchBuffer.keySet());
                            Log.d("MainViewModel", ">>> [\u624b\u52a8\u4fdd\u5b58] \u6d3b\u8dc3\u8bbe\u5907: " + list2 + ", isAcquiring=" + batchAcquisition2.acquiring);
                            List<String> knownDevices;
                            if ((knownDevices = list2).isEmpty()) {
                                knownDevices = viewModel.multiDeviceManager.getKnownDevices();
                                Log.d("MainViewModel", ">>> [\u624b\u52a8\u4fdd\u5b58] \u4ece MultiDeviceManager \u83b7\u53d6\u8bbe\u5907: " + knownDevices);
                            }
                            if (knownDevices.isEmpty()) {
                                viewModel.disconnectEvents.setValue(MainViewModel.getStringRes(R.string.toast_no_connected_devices));
                            }
                            else {
                                viewModel.disconnectEvents.setValue(MainViewModel.getStringRes(R.string.toast_saving_devices, knownDevices.size()));
                                // Saving runs on a new plain thread, so the click handler returns
                                // at once.
                                new Thread(new Task(viewModel, 14, batchAcquisition2)).start();
                            }
                        }
                        else {
                            Log.d("MainViewModel", ">>> [\u624b\u52a8\u4fdd\u5b58] \u4f7f\u7528 StorageManager");
                            // Other strategies save through storageManager, and success is
                            // reported as soon as save() returns.
                            viewModel.storageManager.saveAll();
                            viewModel.disconnectEvents.setValue(MainViewModel.getStringRes(R.string.data_saved));
                        }
                    }
                }
                return;
            }
            case 2: {
                final TextFieldController textFieldController = (TextFieldController)this.source;
                // Does nothing when there is no EditText; otherwise the text is cleared in place
                // and the controller refreshed.
                final EditText editText = textFieldController.editText;
                if (editText != null) {
                    final Editable text = editText.getText();
                    if (text != null) {
                        text.clear();
                    }
                    textFieldController.refresh();
                }
                return;
            }
            default: {
                final PasswordFieldController passwordFieldController = (PasswordFieldController)this.source;
                final TextView textView = passwordFieldController.textView;

                if (textView != null) {
                    // The cursor position is read before switching and restored afterwards, so
                    // toggling does not move it; -1, meaning no selection, is not restored.
                    final int selectionEnd = textView.getSelectionEnd();
                    // A masked field is unmasked by removing its transformation; any other state,
                    // including no transformation, gets the password mask.
                    if (passwordFieldController.textView != null &&
                            passwordFieldController.textView.getTransformationMethod()
                                    instanceof PasswordTransformationMethod) {
                        passwordFieldController.textView.setTransformationMethod(null);
                    } else {
                        passwordFieldController.textView.setTransformationMethod(
                                PasswordTransformationMethod.getInstance());
                    }
                    if (selectionEnd >= 0) {
                        passwordFieldController.textView.setSelection(selectionEnd);
                    }
                    passwordFieldController.refresh();
                }
                return;
            }
        }
    }
}
