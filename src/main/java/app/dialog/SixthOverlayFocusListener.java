/*
 * Focus listener that shows backTooltipIcon while movieBack is focused and hides it otherwise,
 * reading movieBack's focus instead of the callback arguments.
 */
package app.dialog;

import android.view.View;

import com.calretec.link4k.VlcPlayer.VlcTvSeriesPlayerActivity;

public class SixthOverlayFocusListener implements View.OnFocusChangeListener {

    public final VlcTvSeriesPlayerActivity activity;
    public SixthOverlayFocusListener(VlcTvSeriesPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean focused) {
        if (activity.movieBack.isFocused()) {
            activity.backTooltipIcon.setVisibility(View.VISIBLE);

        } else {
            // INVISIBLE, not GONE, so the icon keeps its layout space.
            activity.backTooltipIcon.setVisibility(View.INVISIBLE);
        }
    }

}
