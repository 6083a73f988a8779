package app.livetv;

import android.view.View;

import com.calretec.link4k.LiveTv.TvBoxIjkTvPlayerActivity;

/**
 * Opens the activity's channel search. Any exception is printed rather than propagated.
 */
public class IjkBackClickListener implements View.OnClickListener {

    public final TvBoxIjkTvPlayerActivity activity;

    public IjkBackClickListener(TvBoxIjkTvPlayerActivity activity) {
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
