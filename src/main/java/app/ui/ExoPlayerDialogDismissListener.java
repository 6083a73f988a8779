/*
 * Closes the given dialog on click if it is still showing; the activity argument is accepted but
 * not stored.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import com.calretec.link4k.XExoPlayerM3UActivity;

public class ExoPlayerDialogDismissListener implements View.OnClickListener {
    public final Dialog dialog;

    public ExoPlayerDialogDismissListener(XExoPlayerM3UActivity activity, Dialog dialog){
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
