package unnamed;

import android.view.View;

/**
 * Told once when a pull on a target view has gone far enough to start a refresh.
 */
public interface PullToRefreshListener {
    void onRefreshStarted(View view);
}
