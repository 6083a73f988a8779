/*
 * Makes the VLC player's search and favourite buttons visible; since it touches views, it must run
 * on the UI thread.
 */
package app.livetv;

import android.view.View;

import com.calretec.link4k.LiveTv.TvBoxVlcNormalTvPlayerActivity;

public class VlcShowControlsRunnable implements Runnable {
    public final TvBoxVlcNormalTvPlayerActivity activity;

    public VlcShowControlsRunnable(TvBoxVlcNormalTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.search_button.setVisibility(View.VISIBLE);
        this.activity.favourite_button.setVisibility(View.VISIBLE);
    }
}
