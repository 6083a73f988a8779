package app.ui;

import android.app.Dialog;
import android.view.View;

import com.calretec.link4k.R;
import com.calretec.link4k.VlcMoviesMobileActivity;

/**
 * Drops the progress stored under the current name, resumes playback and closes the dialog, with no seek.
 */
public class VlcStopClickListener implements View.OnClickListener {
    public final VlcMoviesMobileActivity activity;

    public final Dialog dialog;

    public VlcStopClickListener(VlcMoviesMobileActivity vlcMoviesMobileActivity, Dialog dialog) {
        this.activity = vlcMoviesMobileActivity;

        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        try{
            // Dropping comes first, so it happens even if a later step throws.
            this.activity.progressStore.deleteRecent(activity.currentName);
            // Both the media player and its control must exist before start is called.
            if (this.activity.mediaPlayer != null && this.activity.playerControl != null) {
                this.activity.playerControl.start();
            }
            this.activity.upperLayout.setVisibility(View.GONE);
            this.activity.controlsLayout.setVisibility(View.GONE);
            this.activity.playPauseImage.setImageResource(R.drawable.pauseplay);
            this.activity.showControls();
            this.activity.scheduleControlsHide();
            // Guarded so a click after the dialog has closed does nothing.
            if(dialog.isShowing()){
                dialog.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
