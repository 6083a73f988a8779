/*
 * Shows the subtitle tooltip while the activity's movieSubtitle view holds focus, and hides it
 * otherwise. Focus is read from that view, not from the callback's arguments.
 */
package app.ui;

import android.view.View;

import com.calretec.link4k.ExoTvSeriesPlayerActivity;

public class ExoTvSeriesAltFocusListener implements View.OnFocusChangeListener {
    public final ExoTvSeriesPlayerActivity activity;

    public ExoTvSeriesAltFocusListener(ExoTvSeriesPlayerActivity exoTvSeriesPlayerActivity) {
        this.activity = exoTvSeriesPlayerActivity;
    }
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(activity.movieSubtitle.isFocused()){
            activity.subtitleTooltip.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE, not GONE, so the tooltip keeps its layout space.
            activity.subtitleTooltip.setVisibility(View.INVISIBLE);
        }
    }
}
