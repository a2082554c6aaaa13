/*
 * Tests SettingsActivity under Robolectric by tapping the views of its binding and then checking
 * default SharedPreferences, toasts, dialogs and AppCompatDelegate's application locales. Choosing
 * a language sets the app-wide locale list. The @After method clears it so that the next test
 * starts from the system language. pickLanguage and text serve the language test: pickLanguage
 * pushes the chosen locale into a controller-held activity as a configuration change, and text
 * resolves a string under a given locale for comparison.
 */
package com.fennodex.sensordata.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.LocaleList;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;

import com.fennodex.sensordata.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** The settings screen as the main toolbar opens it: saved values shown, checked, stored. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * The same default preferences the screen is expected to write; the tests read the keys
     * storage_interval, max_export_rows, acquisition_mode and keep_screen_on.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
            RuntimeEnvironment.getApplication());

    @After
    public void followTheSystemLanguageAgain() {
        // An empty locale list hands the language back to the system, so a choice made in one test
        // cannot leak into the next.
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList());
    }

    @Test
    public void changedSettingsAreStoredAndTheNoticeClosesTheScreen() {
        // With nothing stored, the fields show the defaults: a 3-second interval and 100000 export
        // rows.
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        assertEquals("3", activity.binding.etStorageInterval.getText().toString());
        assertEquals("100000", activity.binding.etMaxExportRows.getText().toString());
        // The language row opens an AlertDialog list; position 2 selects English, which must set
        // the app locales to "en" and update the label at once.
        activity.binding.layoutLanguage.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        assertEquals("en", AppCompatDelegate.getApplicationLocales().toLanguageTags());
        assertEquals(activity.getString(R.string.language_english), activity.binding.tvCurrentLanguage.getText().toString());

        // Each control maps to one key: "1.5" is stored as a float, "500" as an int, the linked
        // radio button as the string "linked", and the switch as a boolean.
        activity.binding.etStorageInterval.setText("1.5");
        activity.binding.etMaxExportRows.setText("500");
        activity.binding.rbAcquisitionLinked.performClick();
        activity.binding.switchKeepScreenOn.setPressed(true);
        activity.binding.switchKeepScreenOn.performClick();
        // Saving stores the values at once but does not close the screen; it shows a dialog whose
        // message ends with " s. " and the take-effect notice.
        activity.binding.btnSave.performClick();

        assertEquals(1.5f, prefs.getFloat("storage_interval", 0f), 0f);
        assertEquals(500, prefs.getInt("max_export_rows", 0));
        assertEquals("linked", prefs.getString("acquisition_mode", null));
        assertTrue(prefs.getBoolean("keep_screen_on", false));
        assertFalse(activity.isFinishing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().endsWith(" s. " + activity.getString(R.string.msg_settings_take_effect)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's finish is only seen after the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyOrOutOfRangeIntervalIsRefused() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        // An empty interval gets its own toast; 5000 fails the range check, whose message is
        // formatted with the bounds "0.25" and "3600". Neither attempt writes the key or closes
        // the screen.
        activity.binding.etStorageInterval.setText("");
        activity.binding.btnSave.performClick();
        assertEquals(activity.getString(R.string.toast_enter_storage_interval), ShadowToast.getTextOfLatestToast());

        activity.binding.etStorageInterval.setText("5000");
        activity.binding.btnSave.performClick();
        assertEquals(activity.getString(R.string.storage_interval_invalid, "0.25", "3600"),
                ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("storage_interval"));
        assertFalse(activity.isFinishing());
        // The toolbar's only control is its back arrow.
        View back = activity.binding.toolbar.getTouchables().get(0);
        // The back arrow finishes the screen without saving.
        assertTrue(back.isShown());
        back.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void choosingChineseShowsChineseAndEnglishBringsItBack() {
        // Kept as a controller so that the same screen can be put through configuration changes
        // and read again afterwards.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        // Both texts are resolved apart from the app's locale; assertNotEquals makes sure the
        // check can tell the two languages apart.
        String chinese = text(Locale.CHINESE, R.string.keep_screen_on);
        String english = text(Locale.ENGLISH, R.string.keep_screen_on);
        assertNotEquals(english, chinese);
        // Picker row 1 is Chinese and row 2 is English, as the text checks that follow each pick
        // show.
        pickLanguage(controller, 1);
        assertEquals(chinese, controller.get().binding.switchKeepScreenOn.getText().toString());
        pickLanguage(controller, 2);
        assertEquals(english, controller.get().binding.switchKeepScreenOn.getText().toString());
    }

    /** Taps the language row and the picker's row as shown, then recreates the screen as the system does. */
    private static void pickLanguage(ActivityController<SettingsActivity> controller, int row) {
        assertTrue(controller.get().binding.layoutLanguage.isShown());
        controller.get().binding.layoutLanguage.performClick();
        // The dialog is shown and its list laid out only after the looper runs; before that,
        // getChildAt would have no row to return.
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertTrue(rows.getChildAt(row).isShown());
        rows.performItemClick(rows.getChildAt(row), row, row);
        shadowOf(Looper.getMainLooper()).idle();
        // The app locale is applied by hand: a copy of the current configuration takes the tags
        // AppCompatDelegate now holds, and configurationChange delivers it, after which
        // controller.get() returns the current instance.
        Configuration config = new Configuration(controller.get().getResources().getConfiguration());
        config.setLocales(LocaleList.forLanguageTags(AppCompatDelegate.getApplicationLocales().toLanguageTags()));
        controller.configurationChange(config).visible();
    }

    private static String text(Locale locale, int id) {
        // createConfigurationContext gives resources for the copied configuration and leaves the
        // application's own configuration unchanged.
        Configuration config = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        config.setLocale(locale);
        return RuntimeEnvironment.getApplication().createConfigurationContext(config).getString(id);
    }
}
