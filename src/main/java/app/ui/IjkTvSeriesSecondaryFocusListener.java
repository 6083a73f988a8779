/*
 * Shows the back tooltip image only while movieBackIcon is focused. It checks that icon itself
 * rather than the reporting view or hasFocus.
 */
package app.ui;

import android.view.View;

import com.calretec.link4k.IjkTvSeriesPlayerActivity;

public class IjkTvSeriesSecondaryFocusListener implements View.OnFocusChangeListener {
	public final IjkTvSeriesPlayerActivity activity;

	public IjkTvSeriesSecondaryFocusListener(IjkTvSeriesPlayerActivity ijkplayerTv) {

		activity = ijkplayerTv;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		activity.backTooltipImage.setVisibility(activity.movieBackIcon.isFocused() ? View.VISIBLE : View.INVISIBLE);
	}

}
