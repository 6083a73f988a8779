/*
 * On click, closes the given dialog if it is open, then releases the series player and finishes
 * the activity. An exception at any step is printed and stops the steps after it.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import com.calretec.link4k.IjkSeriesMobilePlayerActivity;

public class DismissAndFinishClickListener implements View.OnClickListener {

    public final Dialog dialog;
    public final IjkSeriesMobilePlayerActivity activity;

    public DismissAndFinishClickListener(IjkSeriesMobilePlayerActivity activity, Dialog dialog) {
        this.activity= activity;
        this.dialog= dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // Release runs before finish, so if releasePlayer throws, the activity is not
            // finished.
            activity.releasePlayer();
            activity.finish();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
