/*
 * Click handler that only dismisses the dialog when it is showing; the live player activity passed
 * to the constructor is never stored or used.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;

import com.calretec.link4k.VlcPlayer.VlcMobileLivePlayerActivity;

public class DismissLiveDialogListener implements View.OnClickListener {

    public final Dialog dialog;
    public DismissLiveDialogListener(VlcMobileLivePlayerActivity activity,
                                     Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if(dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
