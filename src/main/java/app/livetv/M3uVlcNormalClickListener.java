/*
 * Opens the M3U VLC normal player's search dialog on each click. Any exception raised while
 * opening it is caught and printed, not passed to the caller.
 */
package app.livetv;

import android.view.View;

import com.calretec.link4k.LiveTv.M3uTvBoxVlcNormalTvPlayerActivity;

public class M3uVlcNormalClickListener
implements View.OnClickListener {
    public final M3uTvBoxVlcNormalTvPlayerActivity activity;

    public M3uVlcNormalClickListener(M3uTvBoxVlcNormalTvPlayerActivity outerActivity) {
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
