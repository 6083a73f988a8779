package app.livetv;

import android.view.View;

import com.calretec.link4k.LiveTv.TvBoxIjkTvPlayerActivity;

/**
 * Delegates the back action to the activity. Any exception is printed rather than propagated.
 */
public class IjkBackClickListener implements View.OnClickListener {

    public final TvBoxIjkTvPlayerActivity activity;

    public IjkBackClickListener(TvBoxIjkTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            activity.handleBack();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
