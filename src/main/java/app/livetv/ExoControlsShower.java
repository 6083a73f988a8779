/*
 * Runnable that reveals the activity's search and favourite buttons; since it changes views, it
 * must run on the main thread.
 */
package app.livetv;

import android.view.View;

import com.calretec.link4k.LiveTv.TvBoxExoNormalTvPlayerActivity;

public class ExoControlsShower implements Runnable {
    public final TvBoxExoNormalTvPlayerActivity activity;

    public ExoControlsShower(TvBoxExoNormalTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.searchButton.setVisibility(View.VISIBLE);
        activity.favouriteButton.setVisibility(View.VISIBLE);
    }
}
