/*
 * Shows the subtitle tooltip image while the player's subtitleIcon holds focus, and hides it
 * otherwise. Focus is read from that icon, not from the callback's arguments.
 */
package app.ui;

import android.view.View;

import com.calretec.link4k.IjkTvSeriesPlayerActivity;

public class IjkTvSeriesAltFocusListener implements View.OnFocusChangeListener {
    public final IjkTvSeriesPlayerActivity player;

    public IjkTvSeriesAltFocusListener(IjkTvSeriesPlayerActivity player) {
        this.player = player;
    }
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(player.subtitleIcon.isFocused()){
            player.subtitleTooltipImage.setVisibility(View.VISIBLE);
        }else{
            player.subtitleTooltipImage.setVisibility(View.INVISIBLE);
        }
    }
}
