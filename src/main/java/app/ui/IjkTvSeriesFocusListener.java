/*
 * Shows the menu tooltip image only while menuIcon is focused. It checks the icon itself rather
 * than the reporting view or hasFocus, so the result is the same whichever view fires.
 */
package app.ui;

import android.view.View;

import com.calretec.link4k.IjkTvSeriesPlayerActivity;

public class IjkTvSeriesFocusListener implements View.OnFocusChangeListener {
   public final IjkTvSeriesPlayerActivity activity;
    public IjkTvSeriesFocusListener(IjkTvSeriesPlayerActivity ijkplayerTv) {
        activity = ijkplayerTv;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        activity.menuTooltipImage.setVisibility(activity.menuIcon.isFocused() ? View.VISIBLE : View.INVISIBLE);

    }

}
