/*
 * Shows the audio tooltip while the activity's movieAudioTrack view holds focus, and hides it
 * otherwise. Focus is read from that view, not from the callback's arguments.
 */
package app.ui;

import android.view.View;

import com.calretec.link4k.ExoTvSeriesPlayerActivity;

public class ExoTvSeriesFocusListener2 implements View.OnFocusChangeListener{
    public final ExoTvSeriesPlayerActivity activity;

    public ExoTvSeriesFocusListener2(ExoTvSeriesPlayerActivity exoTvSeriesPlayerActivity) {
        this.activity = exoTvSeriesPlayerActivity;
    }
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(activity.movieAudioTrack.isFocused()){
            activity.audioTooltip.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE, not GONE, so the tooltip keeps its layout space.
            activity.audioTooltip.setVisibility(View.INVISIBLE);
        }
    }
}
