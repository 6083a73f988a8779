package app.ui;

import android.app.Dialog;
import android.view.View;

import com.calretec.link4k.VlcMoviesMobileActivity;

/**
 * The exit dialog's OK button: closes the dialog, saves the resume position while the player
 * still holds it, then releases the player before the activity finishes.
 */
public class ExitConfirmListener implements View.OnClickListener {
    public final VlcMoviesMobileActivity activity;
    public final Dialog dialog;

    public ExitConfirmListener(VlcMoviesMobileActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // A failure is only logged, and finish is then skipped, so the screen stays open.
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            VlcMoviesMobileActivity.saveLastPlayTime(activity);
            activity.releasePlayer();
            // This runs last, so the position is already saved and the player released.
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
