package app.ui;

import android.view.View;

import com.calretec.link4k.ExoTvSeriesPlayerActivity;

public class ImageFocusVisibilityListener implements android.view.View.OnFocusChangeListener {
    public final ExoTvSeriesPlayerActivity activity;

    public ImageFocusVisibilityListener(ExoTvSeriesPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Ignores the arguments and reads movieBack directly; 4 is View.INVISIBLE, which keeps
        // the indicator's layout space.
        activity.backTooltip.setVisibility(activity.movieBack.isFocused() ? View.VISIBLE : 4);
    }
}
