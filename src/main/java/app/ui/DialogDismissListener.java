package app.ui;

import android.app.Dialog;
import android.view.View;

import com.calretec.link4k.IjkSeriesMobilePlayerActivity;

/**
 * The exit dialog's cancel button: closes the dialog and keeps playing.
 */
public class DialogDismissListener implements View.OnClickListener {
    public final Dialog dialog;

    /**
     * The activity is not kept. Only the dialog is needed.
     */
    public DialogDismissListener(IjkSeriesMobilePlayerActivity activity, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Guarded so a click after the dialog has closed does nothing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
