/*
 * On click, removes the current title's stored entry from timingStore and resumes playback from
 * the player's present position. It then switches the UI to its playing state and closes the
 * dialog. Unlike ResumePlayClickListener, it performs no seek.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.MediaController;

import com.calretec.link4k.R;
import com.calretec.link4k.VlcM3uMoviesActivity;

public class PlayAndDismissClickListener implements View.OnClickListener {

    public final VlcM3uMoviesActivity activity;
    public final Dialog dialog;

    public PlayAndDismissClickListener(VlcM3uMoviesActivity activity, Dialog dialog) {
        this.activity= activity;
        this.dialog= dialog;

    }

    @Override
    public void onClick(View v) {
        try {
            VlcM3uMoviesActivity.timingStore.deleteRecent(activity.currentTitle);

            // Playback starts only when both mediaPlayer and playerControl are non-null. Otherwise
            // the start is skipped, but the UI still switches to the playing state.
            if (activity.mediaPlayer != null) {
                MediaController.MediaPlayerControl control = activity.playerControl;
                if (control != null)
                    control.start();
            }

            activity.upperLayout.setVisibility(View.INVISIBLE);
            activity.controlsLayout.setVisibility(View.GONE);
            // The play/pause button shows the pause image because playback is now running.
            activity.playPauseIcon.setBackgroundResource(R.drawable.pause_back);
            activity.showControls();
            // The dialog is dismissed last, so an exception in any earlier step leaves it open.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
