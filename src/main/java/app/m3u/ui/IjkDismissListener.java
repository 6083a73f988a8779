/*
 * Click handler that dismisses its dialog, acting only while the dialog is showing, so a second
 * click is harmless.
 */
package app.m3u.ui;

import android.app.Dialog;
import android.view.View;

import com.calretec.link4k.M3uTv.M3uClassicIjkMobileActivity;

public class IjkDismissListener implements View.OnClickListener{

    public final Dialog dialog;

    public IjkDismissListener(M3uClassicIjkMobileActivity activity, Dialog dialog) {

        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
