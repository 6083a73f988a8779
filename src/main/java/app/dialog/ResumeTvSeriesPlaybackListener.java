/*
 * Click handler for the mobile series player that deletes the recent entry for currentChannel,
 * starts playback when player and control exist, hides both overlay layouts, sets the pause image,
 * shows the controls and closes the dialog, without seeking.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;

import com.calretec.link4k.R;
import com.calretec.link4k.VlcPlayer.VlcMobileTvSeriesPlayerActivity;

public class ResumeTvSeriesPlaybackListener implements View.OnClickListener {

    public final VlcMobileTvSeriesPlayerActivity activity;
    public final Dialog dialog;
    public ResumeTvSeriesPlaybackListener(VlcMobileTvSeriesPlayerActivity activity,
                                          Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            activity.playbackStore.deleteRecent(activity.currentChannel);
            if ((activity.mediaPlayer != null) && activity.playerControl != null) {
                activity.playerControl.start();
            }

            activity.upperLayout.setVisibility(View.GONE);
            activity.controlsLayout.setVisibility(View.GONE);
            activity.playPauseImage.setImageResource(R.drawable.pauseplay);
            activity.showControls();
            // Controls are shown first and a hide is then scheduled, so they appear only briefly
            // once playback starts.
            activity.scheduleHideControls();

            if(dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
