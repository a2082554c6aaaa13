/*
 * Settings screen, started from the main screen's settings button. Activity kind 4 of
 * GeneratedActivityBase; only the part the injection base needs is here yet, the screen itself is
 * added with issue 10.
 */
package com.fennodex.sensordata.ui.settings;

import app.devices.GeneratedActivityBase;

public class SettingsActivity extends GeneratedActivityBase {
    public SettingsActivity() {
        super(4);
    }
}
