/*
 * Focus listener that shows menuTooltipIcon while movieMenu is focused and hides it otherwise,
 * reading movieMenu's focus instead of the callback arguments.
 */
package app.dialog;

import android.view.View;

import com.calretec.link4k.VlcPlayer.VlcTvSeriesPlayerActivity;

public class FifthOverlayFocusListener implements View.OnFocusChangeListener {

    public final VlcTvSeriesPlayerActivity activity;
    public FifthOverlayFocusListener(VlcTvSeriesPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean focused) {
        if (activity.movieMenu.isFocused()) {
            activity.menuTooltipIcon.setVisibility(View.VISIBLE);

        } else {
            // INVISIBLE, not GONE, so the icon keeps its layout space.
            activity.menuTooltipIcon.setVisibility(View.INVISIBLE);
        }
    }

}
