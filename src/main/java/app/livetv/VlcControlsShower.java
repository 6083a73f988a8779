/*
 * Runnable that reveals the VLC player activity's search and favourite buttons; it changes views,
 * so it must run on the main thread.
 */
package app.livetv;

import android.view.View;

import com.calretec.link4k.LiveTv.TvBoxVlcTvPlayerActivity;

public class VlcControlsShower implements Runnable {
    public final TvBoxVlcTvPlayerActivity activity;

    public VlcControlsShower(TvBoxVlcTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.searchButton.setVisibility(View.VISIBLE);
        activity.favouriteButton.setVisibility(View.VISIBLE);
    }
}
