/*
 * When an animation ends, hides the header's view and then tells the header it has been hidden.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** {@link Animator.AnimatorListener} which hides the view after the animation ends. */
class HideOnAnimationEndListener extends AnimatorListenerAdapter {

    final PullHeader header;

    HideOnAnimationEndListener(PullHeader header) {
        this.header = header;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        View headerView = header.getView();
        // The view can be null; onHide is still called in that case.
        if (headerView != null) {
            headerView.setVisibility(View.GONE);
        }

        header.onHide();
    }
}
