package app.ui;

import android.view.View;

import com.calretec.link4k.ExoTvSeriesPlayerActivity;

/**
 * Shows the menu tooltip only while the menu icon holds focus.
 */
public class ExoTvSeriesSecondaryFocusListener implements View.OnFocusChangeListener {

	public final ExoTvSeriesPlayerActivity activity;

	public ExoTvSeriesSecondaryFocusListener(ExoTvSeriesPlayerActivity exoplayerTv) {
		activity = exoplayerTv;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Uses the icon's own focus state, not hasFocus, so any listened view gives the same
		// result.
		activity.menuTooltip.setVisibility(activity.movieMenu.isFocused() ? View.VISIBLE : View.INVISIBLE);

	}
}
