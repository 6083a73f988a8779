/*
 * Focus listener that shows aspectTooltipIcon while movieZoom is focused and hides it otherwise,
 * reading movieZoom's focus instead of the callback arguments.
 */
package app.dialog;

import android.view.View;

import com.calretec.link4k.VlcPlayer.VlcTvSeriesPlayerActivity;

public class FourthOverlayFocusListener implements View.OnFocusChangeListener {

    public final VlcTvSeriesPlayerActivity activity;
    public FourthOverlayFocusListener(VlcTvSeriesPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean focused) {
        if (activity.movieZoom.isFocused()) {
            activity.aspectTooltipIcon.setVisibility(View.VISIBLE);

        } else {
            // INVISIBLE, not GONE, so the icon keeps its layout space.
            activity.aspectTooltipIcon.setVisibility(View.INVISIBLE);
        }
    }

}
