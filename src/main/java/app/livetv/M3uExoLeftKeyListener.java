/*
 * Key listener for the M3u Exo player. A D-pad left key-down moves focus to the channel list. It
 * returns false, so the event is not consumed and normal key handling still runs.
 */
package app.livetv;

import android.view.KeyEvent;
import android.view.View;

import com.calretec.link4k.LiveTv.M3uTvBoxExoTvPlayerActivity;

public class M3uExoLeftKeyListener implements View.OnKeyListener {

    public final M3uTvBoxExoTvPlayerActivity activity;

    public M3uExoLeftKeyListener(M3uTvBoxExoTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent event) {
        // Only the key-down action is handled, so a press and its release move focus once.
        if (i == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Handle left key press
            try {
                activity.channelListView.requestFocus();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

}
