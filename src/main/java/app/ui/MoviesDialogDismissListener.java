/*
 * Closes the given dialog on click if it is still showing; the activity argument is not kept.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import com.calretec.link4k.MoviesActivity;

public class MoviesDialogDismissListener implements View.OnClickListener{

    public final Dialog dialog;

    public MoviesDialogDismissListener(MoviesActivity activity, Dialog dialog){
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
