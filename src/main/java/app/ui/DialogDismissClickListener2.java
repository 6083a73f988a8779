/*
 * Closes the given dialog when the view is clicked. It dismisses only while the dialog is showing,
 * so further clicks after it closes do nothing.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import com.calretec.link4k.VlcMoviesMobileActivity;

public class DialogDismissClickListener2 implements View.OnClickListener {
    public final Dialog dialog;

    public DialogDismissClickListener2(VlcMoviesMobileActivity vlcMoviesMobileActivity, Dialog dialog2) {
        this.dialog = dialog2;
    }
    @Override
    public void onClick(View v) {
        if(dialog.isShowing()){
            dialog.dismiss();
        }
    }
}
