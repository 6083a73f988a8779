/*
 * Shows the aspect tooltip image while the player's zoomIcon holds focus, and hides it otherwise.
 * Focus is read from that icon, not from the callback's arguments.
 */
package app.ui;

import android.view.View;

import com.calretec.link4k.IjkTvSeriesPlayerActivity;

public class IjkTvSeriesThirdFocusListener implements View.OnFocusChangeListener {
    public final IjkTvSeriesPlayerActivity player;

    public IjkTvSeriesThirdFocusListener(IjkTvSeriesPlayerActivity player) {
        this.player = player;
    }
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(player.zoomIcon.isFocused()){
            player.aspectTooltipImage.setVisibility(View.VISIBLE);
        }else{
            player.aspectTooltipImage.setVisibility(View.INVISIBLE);
        }
    }
}
