/*
 * Focus listener that shows subtitleTooltipIcon while movieSubtitle is focused and hides it
 * otherwise, reading movieSubtitle's focus instead of the callback arguments.
 */
package app.dialog;

import android.view.View;

import com.calretec.link4k.VlcPlayer.VlcTvSeriesPlayerActivity;

public class ThirdOverlayFocusListener implements View.OnFocusChangeListener {

    public final VlcTvSeriesPlayerActivity activity;
    public ThirdOverlayFocusListener(VlcTvSeriesPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean focused) {
        if (activity.movieSubtitle.isFocused()) {
            activity.subtitleTooltipIcon.setVisibility(View.VISIBLE);

        } else {
            // INVISIBLE, not GONE, so the icon keeps its layout space.
            activity.subtitleTooltipIcon.setVisibility(View.INVISIBLE);
        }
    }

}
