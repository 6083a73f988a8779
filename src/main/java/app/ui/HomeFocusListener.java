/*
 * Zooms the home screen's movies layout in when the watched view gains focus and out when it loses
 * it. The animation always runs on activity.moviesLayout, whichever view the listener is attached
 * to.
 */
package app.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.R;

/**
 * Class used for home activity focus listener
 */
public class HomeFocusListener implements View.OnFocusChangeListener {
    public final HomeActivity activity;

    public HomeFocusListener(HomeActivity homeActivity){
        activity = homeActivity;
    }

    // ---------------------------------------------------------------------------------------
    // onFocusChange
    // ---------------------------------------------------------------------------------------
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Exactly one of the two branches runs per focus change, loading the animation resource
        // fresh each time.
        if(hasFocus){
            Animation animZoomIn = AnimationUtils
                    .loadAnimation(activity, R.anim.zoom_in);
            activity.moviesLayout.startAnimation(animZoomIn);
        }

        if (!hasFocus) {
            Animation animZoomOut = AnimationUtils
                    .loadAnimation(activity, R.anim.zoom_out);
            activity.moviesLayout.startAnimation(animZoomOut);
        }
    }
}
