package app.livetv;

import android.view.View;

import com.calretec.link4k.LiveTv.TvBoxExoTvPlayerActivity;

/**
 * Makes the Exo player's controls panel and its overlay visible, usually from a posted callback.
 */
public class ExoShowControlsRunnable implements Runnable {
    public final TvBoxExoTvPlayerActivity activity;

    public ExoShowControlsRunnable(TvBoxExoTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.controlsPanel.setVisibility(View.VISIBLE);
        this.activity.controlsOverlay.setVisibility(View.VISIBLE);
    }
}
