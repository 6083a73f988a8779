/*
 * Click listener that opens the M3U player activity's search dialog, printing and swallowing any
 * exception so a failure in the dialog does not crash the click.
 */
package app.livetv;

import android.view.View;

import com.calretec.link4k.LiveTv.M3uTvBoxExoNormalTvPlayerActivity;

public class PlayerOptionsClickListener implements View.OnClickListener {
    public final M3uTvBoxExoNormalTvPlayerActivity activity;

    public PlayerOptionsClickListener(M3uTvBoxExoNormalTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            activity.showSearchDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
