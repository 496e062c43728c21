// Stand-in for ActionBar-PullToRefresh's layout (not served by any registry): a FrameLayout that
// hands its touch events to the project's PullToRefreshAttacher and shows its header on top.
package uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import unnamed.PullToRefreshAttacher;
import unnamed.PullToRefreshOptions;

public class PullToRefreshLayout extends FrameLayout {
    private PullToRefreshAttacher attacher;

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshAttacher createAttacher(Activity activity, PullToRefreshOptions options) {
        return new PullToRefreshAttacher(activity, options);
    }

    public void setPullToRefreshAttacher(PullToRefreshAttacher attacher) {
        this.attacher = attacher;
        View header = attacher.getHeaderView();
        // The header goes inside this layout at the top, 32 dp high; the library instead lays its
        // header over the action bar in the activity's window.
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (32 * getResources().getDisplayMetrics().density), Gravity.TOP));
    }

    public void setViewIds(int[] viewIds) {
        attacher.clearTargets();
        for (int id : viewIds) {
            View view = findViewById(id);
            if (view != null)
                attacher.addTarget(view);
        }
    }

    public void setViews(View[] views) {
        attacher.clearTargets();
        for (View view : views)
            attacher.addTarget(view);
    }

    public void useAllChildren() {
        attacher.clearTargets();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != attacher.getHeaderView())
                attacher.addTarget(getChildAt(i));
        }
    }

    public boolean isRefreshing() {
        return attacher != null && attacher.isRefreshing();
    }

    public void setRefreshing(boolean refreshing) {
        if (attacher != null)
            attacher.setRefreshing(refreshing);
    }

    public void setRefreshComplete() {
        setRefreshing(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return attacher != null && attacher.handleTouchEvent(this, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (attacher != null && attacher.handleTouchEvent(this, event))
            return true;
        return super.onTouchEvent(event);
    }
}
