/*
 * Moves focus to the M3U VLC TV player's channel list when D-pad left (key code 21) is pressed
 * down (action 0). It returns false for every key, so the event is never consumed and default
 * handling still runs.
 */
package app.livetv;

import android.view.KeyEvent;
import android.view.View;

import com.calretec.link4k.LiveTv.M3uTvBoxVlcTvPlayerActivity;

public class M3uVlcTvKeyListener
implements View.OnKeyListener {
    public final M3uTvBoxVlcTvPlayerActivity activity;

    public M3uVlcTvKeyListener(M3uTvBoxVlcTvPlayerActivity outerActivity) {
        this.activity = outerActivity;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        if (keyCode == 21 && keyEvent.getAction() == 0) {
            try {
                this.activity.chanList.requestFocus();
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return false;
    }
}
