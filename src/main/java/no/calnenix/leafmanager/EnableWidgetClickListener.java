/*
 * Records a button press event for this button, starts the widget purchase through the hosting
 * MainActivity, then refreshes the settings screen so its buttons match the new state.
 */
package no.calnenix.leafmanager;

import android.view.View;

import com.google.analytics.tracking.android.MapBuilder;

class EnableWidgetClickListener implements View.OnClickListener {
    final SettingsFragment settings;

    EnableWidgetClickListener(SettingsFragment settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        App.getTracker().send(MapBuilder.createEvent("ui_action", "button_press", "enable_widget", null).build());
        ((MainActivity) settings.getActivity()).buyLeafWidget();
        settings.refresh();
    }
}
