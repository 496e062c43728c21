package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;

/**
 * A builder implementation for {@link PullToRefreshAttacher}.
 */
public final class AttacherBuilder {
    private final Activity activity;
    private PullToRefreshOptions options;
    private PullToRefreshListener refreshListener;
    private ViewGroup container;
    private int[] viewIds;
    private View[] views;
    private HashMap<Class, ViewDelegate> viewDelegates;

    AttacherBuilder(Activity activity) {
        this.activity = activity;
    }

    public AttacherBuilder setOptions(PullToRefreshOptions options) {
        this.options = options;

        return this;
    }

    /**
     * With both target kinds cleared, attachTo falls back to using all children of the layout.
     */
    public AttacherBuilder clearTargets() {
        viewIds = null;
        views = null;

        return this;
    }

    /**
     * Sets the listener that is passed on to the attacher.
     */
    public AttacherBuilder setOnRefreshListener(PullToRefreshListener listener) {
        this.refreshListener = listener;

        return this;
    }

    /**
     * Creates the attacher for the given {@link PullToRefreshLayout}, configures it
     * and hands it to the layout.
     */
    public void attachTo(PullToRefreshLayout layout) {
        PullToRefreshAttacher pullToRefreshAttacher = layout.createAttacher(activity, options);
        pullToRefreshAttacher.setOnRefreshListener(refreshListener);

        // The container's children are moved into the layout before any target is chosen.
        if (container != null)
            wrapChildren(container, layout);

        layout.setPullToRefreshAttacher(pullToRefreshAttacher);

        // View ids take precedence over view instances. With neither set, every child of the
        // layout is a target.
        if (viewIds != null)
            layout.setViewIds(viewIds);
        else if (views != null)
            layout.setViews(views);
        else
            layout.useAllChildren();

        if (viewDelegates != null)
            for(Map.Entry<Class, ViewDelegate> entry : viewDelegates.entrySet())
                pullToRefreshAttacher.addViewDelegate(entry.getKey(), entry.getValue());
    }

    /**
     * Takes index 0 until getChildAt returns null, so all children move in their original order.
     * The layout then fills the container.
     */
    private static void wrapChildren(ViewGroup container, PullToRefreshLayout layout) {
        View child = container.getChildAt(0);
        while (child != null) {
            container.removeViewAt(0);
            layout.addView(child);

            child = container.getChildAt(0);
        }

        container.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
