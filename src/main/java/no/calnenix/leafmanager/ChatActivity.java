/*
 * Answers a query passed in the QUERY_BUNDLE extra and then closes. When the bundle's
 * QUERY_LOGGEDIN flag is true, it returns RESULT_LOGGEDIN carrying true if the app holds at least
 * one VIN. For any other query it returns RESULT_OK with no data.
 */
package no.calnenix.leafmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import no.calnenix.leafmanager.util.BundleUtils;

public class ChatActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App app = (App) getApplication();
        
		Intent originalIntent = this.getIntent();
		BundleUtils.isBundleCorrupt(originalIntent);
		Bundle queryBundle = originalIntent.getBundleExtra("no.calnenix.leafmanager.intent.QUERY_BUNDLE");
		BundleUtils.isBundleCorrupt(queryBundle);

		// Without a query bundle, no result is set and the activity does not finish itself here.
		if (queryBundle != null) {
			// determine what the user is asking for and respond accordingly
			if (queryBundle.getBoolean("no.calnenix.leafmanager.bundle.QUERY_LOGGEDIN")) {
				Intent returnIntent = new Intent("no.calnenix.leafmanager.RESULT_LOGGEDIN");
				returnIntent.putExtra("no.calnenix.leafmanager.RESULT_LOGGEDIN", app.getVinCount() > 0);

				setResult(RESULT_OK, returnIntent);
			} else {
				setResult(RESULT_OK);
			}
			finish();
		}
    }
}
