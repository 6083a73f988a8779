/*
 * Focus listener that shows favTooltipIcon while movieFavourite is focused and hides it otherwise,
 * reading movieFavourite's focus instead of the callback arguments.
 */
package app.dialog;

import android.view.View;

import com.calretec.link4k.VlcPlayer.VlcTvSeriesPlayerActivity;

public class FirstOverlayFocusListener implements View.OnFocusChangeListener {

    public final VlcTvSeriesPlayerActivity activity;
    public FirstOverlayFocusListener(VlcTvSeriesPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean focused) {
        if (activity.movieFavourite.isFocused()) {
            activity.favTooltipIcon.setVisibility(View.VISIBLE);

        } else {
            // INVISIBLE, not GONE, so the icon keeps its layout space.
            activity.favTooltipIcon.setVisibility(View.INVISIBLE);
        }
    }

}
