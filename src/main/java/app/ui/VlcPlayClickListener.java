/*
 * Resumes playback from a saved position when clicked. It starts the player if both player objects
 * exist, hides the upper and control layouts, and shows the pause icon. It then shows the
 * controls, schedules their hiding, seeks to position and closes the dialog.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import com.calretec.link4k.R;
import com.calretec.link4k.VlcMoviesMobileActivity;

public class VlcPlayClickListener implements View.OnClickListener {
    public final VlcMoviesMobileActivity activity;
    /**
     * Seek target handed to playerControl.seekTo.
     */
    public final int position;
    public final Dialog dialog;

    public VlcPlayClickListener(VlcMoviesMobileActivity vlcMoviesMobileActivity,int position,Dialog dialog) {
        this.activity = vlcMoviesMobileActivity;
        this.position = position;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        try{
            if (this.activity.mediaPlayer != null && this.activity.playerControl != null) {
                this.activity.playerControl.start();
            }
            this.activity.upperLayout.setVisibility(View.GONE);
            this.activity.controlsLayout.setVisibility(View.GONE);
            this.activity.playPauseImage.setImageResource(R.drawable.pauseplay);
            this.activity.showControls();
            this.activity.scheduleControlsHide();
            // The seek runs even when the start above was skipped. A null playerControl then
            // throws into the catch, which leaves the dialog open.
            this.activity.playerControl.seekTo(position);
            if(dialog.isShowing()){
                dialog.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
