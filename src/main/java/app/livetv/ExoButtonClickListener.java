/*
 * Click listener that opens the player activity's search dialog; any exception thrown while
 * showing it is printed and swallowed, so the click never crashes the activity.
 */
package app.livetv;

import android.view.View;

import com.calretec.link4k.LiveTv.TvBoxExoNormalTvPlayerActivity;

public class ExoButtonClickListener implements View.OnClickListener {
    public final TvBoxExoNormalTvPlayerActivity activity;

    public ExoButtonClickListener(TvBoxExoNormalTvPlayerActivity activity) {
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
