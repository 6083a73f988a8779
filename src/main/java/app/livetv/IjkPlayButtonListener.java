/*
 * Click listener that opens the Ijk player's search dialog through showSearchDialog. It prints and
 * swallows any exception, so a failing dialog never propagates out of the click.
 */
package app.livetv;

import android.view.View;

import com.calretec.link4k.LiveTv.TvBoxIjkNormalTvPlayerActivity;

public class IjkPlayButtonListener implements View.OnClickListener {

    public final TvBoxIjkNormalTvPlayerActivity activity;

    public IjkPlayButtonListener(TvBoxIjkNormalTvPlayerActivity activity) {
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
