// Stand-in for appcompat-v7's ActionBarActivity (not served by any registry): a support-v4
// FragmentActivity whose action bar is the framework's own.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {
    private ActionBar supportActionBar;

    public ActionBar getSupportActionBar() {
        if (supportActionBar == null && getActionBar() != null)
            supportActionBar = new ActionBar(this, getActionBar());
        return supportActionBar;
    }
}
