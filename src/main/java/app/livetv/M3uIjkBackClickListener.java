/*
 * Click listener that opens the M3u Ijk player's search dialog. Any exception it throws is printed
 * and swallowed.
 */
package app.livetv;

import android.view.View;

import com.calretec.link4k.LiveTv.M3uTvBoxIjkNormalTvPlayerActivity;

/**************************** Buttons Click Listeners ****************************/
public class M3uIjkBackClickListener implements View.OnClickListener {

    public final M3uTvBoxIjkNormalTvPlayerActivity activity;

    public M3uIjkBackClickListener(M3uTvBoxIjkNormalTvPlayerActivity activity) {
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
