/*
 * Stores metric units in App when the kilometers button is checked, and any other checked id as
 * miles, then saves settings at once.
 */
package no.calnenix.leafmanager;

import android.widget.RadioGroup;

class UnitsCheckedListener implements RadioGroup.OnCheckedChangeListener {
    final SettingsFragment settings;

    UnitsCheckedListener(SettingsFragment settings) {
        this.settings = settings;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        settings.app.setMetric(checkedId == R.id.select_kilometers);
        settings.saveSettings();
    }
}
