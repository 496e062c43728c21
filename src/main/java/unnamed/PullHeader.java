/*
 * A coloured TextView with a refresh arrow, kept GONE until a refresh starts. The refreshing field
 * is what the attacher reads: pulls are refused while it is true.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * The header shown above the content while a refresh runs; it fades out and is hidden through
 * HideOnAnimationEndListener when the refresh ends.
 */
class PullHeader extends AttacherCallback {
    private final TextView view;
    private boolean refreshing;

    PullHeader(Activity activity) {
        view = new TextView(activity);
        view.setText("\u21bb");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(30, 110, 200));
        view.setVisibility(View.GONE);
    }

    View getView() {
        return view;
    }

    @Override
    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public boolean isPullEnabled() {
        return !refreshing;
    }

    @Override
    public void onRefreshStart() {
        refreshing = true;
        view.animate().cancel();
        // The previous onRefreshEnd faded alpha to 0, so it must be reset before showing.
        view.setAlpha(1f);
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefreshEnd() {
        // Cleared before the fade starts, so a new pull is allowed while the header is still
        // fading out.
        refreshing = false;
        ObjectAnimator fade = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        fade.addListener(new HideOnAnimationEndListener(this));
        fade.start();
    }
}
