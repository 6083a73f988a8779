/*
 * Click handler that closes the given dialog if it is showing, saves the series player's playback
 * state and then finishes the activity, printing and swallowing any exception.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;

import com.calretec.link4k.VlcPlayer.VlcMobileTvSeriesPlayerActivity;

public class DismissAndFinishTvSeriesListener implements View.OnClickListener {

    public final VlcMobileTvSeriesPlayerActivity activity;
    public final Dialog dialog;
    public DismissAndFinishTvSeriesListener(VlcMobileTvSeriesPlayerActivity activity,
                                            Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // All three steps share one try, so if dismissing throws, neither the save nor
            // finish() runs.
            VlcMobileTvSeriesPlayerActivity.savePlaybackState(activity);
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
