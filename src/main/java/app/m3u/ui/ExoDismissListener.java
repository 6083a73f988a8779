/*
 * Click handler that closes the dialog given to its constructor, but only while that dialog is
 * still showing, so repeated clicks do nothing.
 */
package app.m3u.ui;

import android.app.Dialog;
import android.view.View;

import com.calretec.link4k.M3uTv.M3uClassicExoMobileActivity;

public class ExoDismissListener implements View.OnClickListener{

    public final Dialog dialog;

    public ExoDismissListener(M3uClassicExoMobileActivity activity, Dialog dialog) {

        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
