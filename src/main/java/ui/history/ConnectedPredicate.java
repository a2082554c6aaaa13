/*
 * The realtime tab's auto-mode toggle: a user's check or uncheck turns automatic storage on or
 * off in the view model. Changes made by the fragment itself while it syncs the toggle to the
 * view model (syncingAutoMode) are not passed back.
 */
package ui.history;

import com.google.android.material.button.MaterialButton;

public final class ConnectedPredicate implements MaterialButton.OnCheckedChangeListener {
    public final RealtimeFragment fragment;

    public ConnectedPredicate(RealtimeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(MaterialButton button, boolean isChecked) {
        if (!fragment.syncingAutoMode) {
            fragment.viewModel.setAutoTrigger(isChecked);
        }
    }
}
