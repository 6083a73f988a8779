package app.livetv;

import android.view.View;

import com.calretec.link4k.LiveTv.TvBoxExoTvPlayerActivity;

/**
 * Makes the Exo player's search and favourite buttons visible, usually from a posted callback.
 */
public class ExoShowControlsRunnable implements Runnable {
    public final TvBoxExoTvPlayerActivity activity;

    public ExoShowControlsRunnable(TvBoxExoTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.searchButton.setVisibility(View.VISIBLE);
        this.activity.favouriteButton.setVisibility(View.VISIBLE);
    }
}
