/*
 * Shows the audio tooltip image while the player's audioTrackIcon holds focus, and hides it
 * otherwise. Focus is read from that icon, not from the callback's arguments.
 */
package app.ui;

import android.view.View;

import com.calretec.link4k.IjkTvSeriesPlayerActivity;

public class IjkTvSeriesFocusListener2 implements View.OnFocusChangeListener {
    public final IjkTvSeriesPlayerActivity player;

    public IjkTvSeriesFocusListener2(IjkTvSeriesPlayerActivity player) {
        this.player = player;
    }
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(player.audioTrackIcon.isFocused()){
            player.audioTooltipImage.setVisibility(View.VISIBLE);
        }else{
            player.audioTooltipImage.setVisibility(View.INVISIBLE);
        }
    }
}
