/*
 * Lets the search dialog be opened from any view this listener is set on; the clicked view itself
 * is ignored.
 */
package app.livetv;

import android.view.View;

import com.calretec.link4k.LiveTv.M3uTvBoxIjkTvPlayerActivity;

/**
 * Forwards a click to showSearchDialog and prints any exception it throws.
 */
public class IjkControlClickListener  implements View.OnClickListener {
    /**
     * Activity whose dialog opens, fixed at construction.
     */
    public final M3uTvBoxIjkTvPlayerActivity activity;

    public IjkControlClickListener(M3uTvBoxIjkTvPlayerActivity activity) {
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
