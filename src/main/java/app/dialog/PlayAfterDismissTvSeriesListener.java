/*
 * Click handler that starts the series from its current point without resuming: it drops saved
 * progress for currentKey, starts playback if possible, resets the overlay layouts and play/pause
 * icon, shows the controls and closes the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;

import com.calretec.link4k.R;
import com.calretec.link4k.VlcPlayer.VlcTvSeriesPlayerActivity;

public class PlayAfterDismissTvSeriesListener implements View.OnClickListener {

    public final VlcTvSeriesPlayerActivity activity;
    public final Dialog dialog;
    public PlayAfterDismissTvSeriesListener(VlcTvSeriesPlayerActivity activity,
                                  Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            activity.showDownArrowLayout();

            // Clearing progress first keeps the resume prompt from showing again for
            // currentKey.
            activity.channelStore.deleteRecent(activity.currentKey);
            // Playback starts only when both the media player and its control are non-null; the UI
            // reset below runs either way.
            if ((activity.mediaPlayer != null) && (activity.playerControl != null)) {
                activity.playerControl.start();
            }

            activity.playerUpperLayout.setVisibility(View.INVISIBLE);
            activity.playerControlsLayout.setVisibility(View.GONE);
            activity.playPauseIcon.setBackgroundResource(R.drawable.pause_back);
            activity.showControls();

            // Dismissal comes last, so an exception in any earlier step leaves the dialog open.
            if(dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
