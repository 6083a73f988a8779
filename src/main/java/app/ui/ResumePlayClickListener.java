/*
 * On click, resumes a movie at a stored position. It resets the activity's seek state, starts
 * playback, switches the UI to its playing state, seeks to seekPosition and then closes the
 * dialog.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.MediaController;

import com.calretec.link4k.R;
import com.calretec.link4k.VlcM3uMoviesActivity;

public class ResumePlayClickListener implements View.OnClickListener {

    public final VlcM3uMoviesActivity activity;
    /**
     * The position is fixed when the listener is built and is passed as-is to
     * MediaPlayerControl.seekTo, which takes milliseconds.
     */
    public final int seekPosition;
    public final Dialog dialog;

    public ResumePlayClickListener(VlcM3uMoviesActivity activity, int seekPosition, Dialog dialog) {

        this.activity=activity;
        this.seekPosition=seekPosition;
        this.dialog=dialog;
    }


    @Override
    public void onClick(View v) {
        try {
            // The seek state is reset before both the start and the seek below.
            activity.resetSeekState();

            if (activity.mediaPlayer != null) {
                MediaController.MediaPlayerControl control = activity.playerControl;
                if (control != null) {
                    control.start();
                }
            }

            activity.upperLayout.setVisibility(View.INVISIBLE);
            activity.controlsLayout.setVisibility(View.GONE);
            activity.playPauseIcon.setBackgroundResource(R.drawable.pause_back);
            activity.showControls();

            // The seek runs after the start and the UI change, under the same null checks. If
            // either the player or the control is null, no seek happens, but the dialog still
            // closes.
            if (activity.mediaPlayer != null) {
                MediaController.MediaPlayerControl control = activity.playerControl;
                if (control != null) {
                    control.seekTo(seekPosition);
                }
            }

            // The dialog is dismissed last, so an exception in any earlier step leaves it open.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
