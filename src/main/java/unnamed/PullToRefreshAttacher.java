package unnamed;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The pull logic of one layout: a pull down that starts on a target scrolled to its top and goes
 * past the options' share of the layout's height starts a refresh and tells the listener once.
 * Configuration happens on the builder that {@link #create} returns.
 */
public class PullToRefreshAttacher {
    private final PullToRefreshOptions options;
    private final PullHeader header;
    private final Set<View> targets = new LinkedHashSet<View>();
    private final Map<Class, ViewDelegate> viewDelegates = new HashMap<Class, ViewDelegate>();
    private PullToRefreshListener refreshListener;
    private View pulledView;
    private float initialY;

    public PullToRefreshAttacher(Activity activity, PullToRefreshOptions options) {
        this.options = options != null ? options : PullToRefreshOptions.create().build();
        this.header = new PullHeader(activity);
    }

    /**
     * Returns a new {@link AttacherBuilder} for the given activity.
     */
    public static AttacherBuilder create(Activity activity) {
        return new AttacherBuilder(activity);
    }

    public void setOnRefreshListener(PullToRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void addViewDelegate(Class viewClass, ViewDelegate delegate) {
        viewDelegates.put(viewClass, delegate);
    }

    public View getHeaderView() {
        return header.getView();
    }

    public void addTarget(View view) {
        targets.add(view);
    }

    public void clearTargets() {
        targets.clear();
    }

    public boolean isRefreshing() {
        return header.isRefreshing();
    }

    public void setRefreshing(boolean refreshing) {
        if (refreshing == header.isRefreshing())
            return;
        if (refreshing)
            header.onRefreshStart();
        else
            header.onRefreshEnd();
    }

    private boolean isReadyForPull(View view, float x, float y) {
        ViewDelegate delegate = viewDelegates.get(view.getClass());
        if (delegate != null)
            return delegate.isReadyForPull(view, x, y);
        return !view.canScrollVertically(-1);
    }

    /**
     * Takes the layout's touch events; returns true once a pull is underway, so the layout keeps
     * the rest of the gesture.
     */
    public boolean handleTouchEvent(View layout, MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            pulledView = null;
            if (options.mode != PullToRefreshOptions.MODE_PULL_FROM_TOP || !header.isPullEnabled())
                return false;
            for (View target : targets) {
                if (target.getVisibility() == View.VISIBLE && event.getY() >= target.getTop() && event.getY() < target.getBottom()
                        && isReadyForPull(target, event.getX(), event.getY() - target.getTop())) {
                    pulledView = target;
                    initialY = event.getY();
                    break;
                }
            }
            return false;
        case MotionEvent.ACTION_MOVE:
            if (pulledView == null)
                return false;
            float distance = event.getY() - initialY;
            if (distance < 0) {
                pulledView = null;
                return false;
            }
            header.onPull(distance / layout.getHeight());
            if (distance > layout.getHeight() * options.scrollDistance) {
                View view = pulledView;
                pulledView = null;
                setRefreshing(true);
                if (refreshListener != null)
                    refreshListener.onRefreshStarted(view);
            }
            return true;
        default:
            pulledView = null;
            return false;
        }
    }
}
