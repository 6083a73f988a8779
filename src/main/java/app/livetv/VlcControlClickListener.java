/*
 * Opens the VLC player's search dialog on a click on any view it is attached to, printing any
 * exception the dialog throws.
 */
package app.livetv;

import android.view.View;

import com.calretec.link4k.LiveTv.TvBoxVlcNormalTvPlayerActivity;

public class VlcControlClickListener implements View.OnClickListener {
    public final TvBoxVlcNormalTvPlayerActivity activity;

    public VlcControlClickListener(TvBoxVlcNormalTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            this.activity.showSearchDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
