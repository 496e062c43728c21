/*
 * Hooks for a pull-to-refresh header. Subclasses must report whether a refresh is running and
 * whether pulling is allowed; every other hook does nothing by default.
 */
package unnamed;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;

public abstract class AttacherCallback {

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    public abstract boolean isRefreshing();

    public abstract boolean isPullEnabled();

    public void onViewCreated(Activity activity, View view) {
    }

    /**
     * Called after the header view has been hidden.
     */
    public void onHide() {
    }

    public void onPull(float delta) {
    }

    public void onRefreshStart() {
    }

    public void onRefreshEnd() {
    }

    public void onReset() {
    }
}
