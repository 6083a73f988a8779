/*
 * Shows the favourite tooltip image while the activity's favourite icon holds focus and hides it
 * otherwise.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;

import com.calretec.link4k.IjkTvSeriesPlayerActivity;

public class FocusVisibilityListener implements View.OnFocusChangeListener {

    public final IjkTvSeriesPlayerActivity activity;

    public FocusVisibilityListener(IjkTvSeriesPlayerActivity activity) {
        this.activity= activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        ImageView tooltip = activity.favTooltipImage;
        // This reads favouriteIcon's own focus state, not the hasFocus argument, so the result is
        // the same whichever view the listener is attached to.
        if (activity.favouriteIcon.isFocused()) {
            tooltip.setVisibility(View.VISIBLE);
        }
        else {
            tooltip.setVisibility(View.INVISIBLE);
        }
    }
}
