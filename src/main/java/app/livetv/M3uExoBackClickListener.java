/*
 * Click listener that opens the M3u Exo player's search dialog. Any exception is printed, not
 * propagated.
 */
package app.livetv;

import android.view.View;

import com.calretec.link4k.LiveTv.M3uTvBoxExoTvPlayerActivity;

public class M3uExoBackClickListener implements View.OnClickListener {

    public final M3uTvBoxExoTvPlayerActivity activity;

    public M3uExoBackClickListener(M3uTvBoxExoTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            activity.showSearchDialog();



        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
