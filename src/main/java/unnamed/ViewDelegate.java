package unnamed;

import android.view.View;

/**
 * Tells whether a target view of one class is scrolled to its top, so that a pull may start.
 */
public interface ViewDelegate {
    /**
     * Return true only when the view is at its top; false keeps the pull from starting.
     */
    boolean isReadyForPull(View view, float x, float y);
}
