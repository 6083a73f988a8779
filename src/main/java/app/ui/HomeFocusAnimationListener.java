/*
 * Plays a zoom-in animation on HomeActivity's tvLayout when the watched view gains focus and a
 * zoom-out animation when it loses focus. The animation always targets tvLayout rather than the
 * view passed in. The animation resource is loaded again on every focus change.
 */
package app.ui;

import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.R;

public class HomeFocusAnimationListener implements android.view.View.OnFocusChangeListener {
    public final HomeActivity activity;

    public HomeFocusAnimationListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(android.view.View v, boolean hasFocus) {
        if (hasFocus) {
            android.view.animation.Animation animation = android.view.animation.AnimationUtils.loadAnimation(activity, R.anim.zoom_in);

            activity.tvLayout.startAnimation(animation);
        }

        if (!hasFocus) {
            android.view.animation.Animation animation = android.view.animation.AnimationUtils.loadAnimation(activity, R.anim.zoom_out);
            activity.tvLayout.startAnimation(animation);
        }
    }
}
