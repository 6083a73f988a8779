package app.ui;

import android.view.View;

import com.calretec.link4k.ExoTvSeriesPlayerActivity;

/**
 * Shows the aspect tooltip only while the zoom icon holds focus, whichever view fired the event.
 */
public class ExoTvSeriesFocusListener implements View.OnFocusChangeListener {
    public final ExoTvSeriesPlayerActivity activity;
    public ExoTvSeriesFocusListener(ExoTvSeriesPlayerActivity exoplayerTv) {

	activity = exoplayerTv;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
	// Reads focus from the icon itself rather than hasFocus, so any registered view toggles the
	// tooltip correctly.
	activity.aspectTooltip.setVisibility(activity.movieZoom.isFocused() ? View.VISIBLE : View.INVISIBLE);

    }

}
