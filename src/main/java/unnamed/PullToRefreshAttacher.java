package unnamed;

import android.app.Activity;

/**
 * Entry point only; all configuration happens on the returned builder.
 */
public class PullToRefreshAttacher {

    /**
     * Returns a new {@link AttacherBuilder} for the given activity.
     */
    public static AttacherBuilder create(Activity activity) {
        return new AttacherBuilder(activity);
    }
}
