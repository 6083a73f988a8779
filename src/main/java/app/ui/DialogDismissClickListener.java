/*
 * Closes the given dialog when the view it listens on is clicked; a dialog that is already hidden
 * is left as it is.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import com.calretec.link4k.ExoMoviesMobilePlayerActivity;

public class DialogDismissClickListener implements View.OnClickListener {
    public final Dialog dialog;

    public DialogDismissClickListener(ExoMoviesMobilePlayerActivity activity, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
