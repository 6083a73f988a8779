/*
 * Runnable that makes the Ijk player's search and favourite buttons visible when run; because it
 * touches views, it must run on the UI thread.
 */
package app.livetv;

import android.view.View;

import com.calretec.link4k.LiveTv.TvBoxIjkNormalTvPlayerActivity;

public class ShowControlsRunnable implements Runnable {
    public final TvBoxIjkNormalTvPlayerActivity activity;

    public ShowControlsRunnable(TvBoxIjkNormalTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.searchButton.setVisibility(View.VISIBLE);
        activity.favouriteButton.setVisibility(View.VISIBLE);
    }
}
