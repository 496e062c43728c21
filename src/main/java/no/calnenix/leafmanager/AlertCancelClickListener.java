/*
 * Closes the alert screen with RESULT_OK and saves nothing; none of the alert settings on the
 * screen are read or stored.
 */
package no.calnenix.leafmanager;

import android.app.Activity;
import android.view.View;

class AlertCancelClickListener implements View.OnClickListener {
    final AlertActivity alertActivity;

    AlertCancelClickListener(AlertActivity alertActivity) {
        this.alertActivity = alertActivity;
    }

    @Override
    public void onClick(View view) {
        alertActivity.setResult(Activity.RESULT_OK);
        alertActivity.finish();
    }
}
