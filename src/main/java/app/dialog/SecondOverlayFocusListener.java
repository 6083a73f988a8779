/*
 * Focus listener that shows audioTooltipIcon while movieAudioTrack is focused and hides it
 * otherwise, reading movieAudioTrack's focus instead of the callback arguments.
 */
package app.dialog;

import android.view.View;

import com.calretec.link4k.VlcPlayer.VlcTvSeriesPlayerActivity;

public class SecondOverlayFocusListener implements View.OnFocusChangeListener {

    public final VlcTvSeriesPlayerActivity activity;
    public SecondOverlayFocusListener(VlcTvSeriesPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean focused) {
        if (activity.movieAudioTrack.isFocused()) {
            activity.audioTooltipIcon.setVisibility(View.VISIBLE);

        } else {
            // INVISIBLE, not GONE, so the icon keeps its layout space.
            activity.audioTooltipIcon.setVisibility(View.INVISIBLE);
        }
    }

}
