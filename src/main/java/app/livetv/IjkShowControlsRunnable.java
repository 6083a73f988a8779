/*
 * Runnable that shows the Ijk player's channel info panel and favourite button. It touches views,
 * so it must run on the main thread.
 */
package app.livetv;

import android.view.View;

import com.calretec.link4k.LiveTv.TvBoxIjkTvPlayerActivity;

public class IjkShowControlsRunnable implements Runnable {
    public final TvBoxIjkTvPlayerActivity activity;

    public IjkShowControlsRunnable(TvBoxIjkTvPlayerActivity activity) {
        this.activity = activity;

    }

    @Override
    public void run() {
        activity.channelInfoLayout.setVisibility(View.VISIBLE);
        activity.favouriteButton.setVisibility(View.VISIBLE);

    }
}
