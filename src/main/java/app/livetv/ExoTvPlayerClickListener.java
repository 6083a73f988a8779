/*
 * Opens the Exo player activity's search dialog on each click. Any exception thrown while the
 * dialog is shown is caught and printed, not passed on.
 */
package app.livetv;

import android.view.View;

import com.calretec.link4k.LiveTv.TvBoxExoTvPlayerActivity;

public class ExoTvPlayerClickListener
implements View.OnClickListener {
    public final TvBoxExoTvPlayerActivity activity;

    public ExoTvPlayerClickListener(TvBoxExoTvPlayerActivity outerActivity) {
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
