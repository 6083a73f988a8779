/*
 * Click handler for the mobile series player that starts playback when player and control exist,
 * hides both overlay layouts, sets the pause image, shows the controls with a scheduled hide,
 * seeks to a fixed position and closes the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;

import com.calretec.link4k.R;
import com.calretec.link4k.VlcPlayer.VlcMobileTvSeriesPlayerActivity;

public class SeekAndResumeTvSeriesListener implements View.OnClickListener {

    public final VlcMobileTvSeriesPlayerActivity activity;
    /**
     * Target passed to playerControl.seekTo, fixed when the listener is built.
     */
    public final int seekPosition;
    public final Dialog dialog;
    public SeekAndResumeTvSeriesListener(VlcMobileTvSeriesPlayerActivity activity,
                                         int seekPosition, Dialog dialog) {
        this.activity = activity;
        this.seekPosition = seekPosition;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            if ((activity.mediaPlayer != null) && activity.playerControl != null) {
                activity.playerControl.start();
            }

            activity.upperLayout.setVisibility(View.GONE);
            activity.controlsLayout.setVisibility(View.GONE);
            activity.playPauseImage.setImageResource(R.drawable.pauseplay);
            activity.showControls();
            activity.scheduleHideControls();
            activity.playerControl.seekTo(seekPosition);

            // Dismissal runs last, so if any earlier step throws the dialog stays showing.
            if(dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
