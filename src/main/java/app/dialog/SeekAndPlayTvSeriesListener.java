/*
 * Click handler that starts series playback when player and control exist, resets the overlays and
 * play/pause icon, shows the controls, seeks to a fixed position and then closes the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;

import com.calretec.link4k.R;
import com.calretec.link4k.VlcPlayer.VlcTvSeriesPlayerActivity;

public class SeekAndPlayTvSeriesListener implements View.OnClickListener {

    public final VlcTvSeriesPlayerActivity activity;
    /**
     * Position handed to playerControl.seekTo, fixed when the listener is built.
     */
    public final int seekPosition;
    public final Dialog dialog;
    public SeekAndPlayTvSeriesListener(VlcTvSeriesPlayerActivity activity,
                             int seekPosition, Dialog dialog) {
        this.activity = activity;
        this.seekPosition = seekPosition;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            activity.showDownArrowLayout();

            if ((activity.mediaPlayer != null) && activity.playerControl != null) {
                activity.playerControl.start();
            }

            activity.playerUpperLayout.setVisibility(View.INVISIBLE);
            activity.playerControlsLayout.setVisibility(View.GONE);
            activity.playPauseIcon.setBackgroundResource(R.drawable.pause_back);
            activity.showControls();
            // The seek follows start(), so playback begins and then jumps to seekPosition.
            activity.playerControl.seekTo(seekPosition);

            if(dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
