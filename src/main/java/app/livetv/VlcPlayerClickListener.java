/*
 * Click listener for the VLC player screen that opens the activity's search dialog. Any exception
 * thrown while opening it is printed, and the click is otherwise ignored.
 */
package app.livetv;

import android.view.View;

import com.calretec.link4k.LiveTv.TvBoxVlcTvPlayerActivity;

public class VlcPlayerClickListener implements android.view.View.OnClickListener {

    public final TvBoxVlcTvPlayerActivity activity;

    public VlcPlayerClickListener(TvBoxVlcTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(android.view.View v) {
        try {
            activity.showSearchDialog();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
