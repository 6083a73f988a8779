/*
 * Click handler that dismisses the given dialog if it is showing; the series player activity
 * argument is accepted but not kept, so a click changes nothing else.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;

import com.calretec.link4k.VlcPlayer.VlcMobileTvSeriesPlayerActivity;

public class DismissTvSeriesDialogListener implements View.OnClickListener {

    public final Dialog dialog;
    public DismissTvSeriesDialogListener(VlcMobileTvSeriesPlayerActivity activity,
                                         Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.isShowing()) {

            dialog.dismiss();
        }
    }

}
