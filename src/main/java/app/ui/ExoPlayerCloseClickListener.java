/*
 * On click, closes the player's dialog, saves viewing progress through the activity and then
 * finishes the activity; any exception is printed and swallowed.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import com.calretec.link4k.ExoMoviesMobilePlayerActivity;

public class ExoPlayerCloseClickListener implements View.OnClickListener {
    public final ExoMoviesMobilePlayerActivity activity;
    public final Dialog dialog;

    public ExoPlayerCloseClickListener(ExoMoviesMobilePlayerActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            ExoMoviesMobilePlayerActivity playerActivity = activity;
            // the static field is only read; its value is not used
            String currentStreamType = ExoMoviesMobilePlayerActivity.videoType;
            // Progress is saved before finish so it is stored while the activity is still alive;
            // if saving throws, finish is skipped.
            playerActivity.saveWatchProgress();
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
