/*
 * Zooms the home screen's seriesLayout in when the watched view gains focus and out when it loses
 * focus, loading the zoom_in or zoom_out animation on each change. The animation runs on
 * seriesLayout, not on the view whose focus changed.
 */
package app.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.R;

public class HomeFocusZoomListener implements View.OnFocusChangeListener {
    public final HomeActivity activity;

    public HomeFocusZoomListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.zoom_in);
            activity.seriesLayout.startAnimation(anim);
        }
        if (!hasFocus) {
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.zoom_out);
            activity.seriesLayout.startAnimation(anim);
        }
    }
}
