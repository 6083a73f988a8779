/*
 * Opens the M3U VLC TV player's search dialog on each click. Any exception raised while opening it
 * is caught and printed, not passed on.
 */
package app.livetv;

import android.view.View;

import com.calretec.link4k.LiveTv.M3uTvBoxVlcTvPlayerActivity;

public class M3uVlcTvClickListener
implements View.OnClickListener {
    public final M3uTvBoxVlcTvPlayerActivity activity;

    public M3uVlcTvClickListener(M3uTvBoxVlcTvPlayerActivity outerActivity) {
        this.activity = outerActivity;
    }

    @Override
    public void onClick(View view) {
        try {
            this.activity.showSearchDialog();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
