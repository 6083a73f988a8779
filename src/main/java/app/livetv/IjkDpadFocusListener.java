/*
 * Moves focus to the channel list when D-pad left is pressed on the view holding this listener.
 */
package app.livetv;

import android.view.KeyEvent;
import android.view.View;

import com.calretec.link4k.LiveTv.M3uTvBoxIjkTvPlayerActivity;

public class IjkDpadFocusListener implements View.OnKeyListener {
    public final M3uTvBoxIjkTvPlayerActivity activity;

    public IjkDpadFocusListener(M3uTvBoxIjkTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View arg0, int keyCode, KeyEvent keyEvent) {
        // Key-up events and all other keys pass through untouched.
        if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT || keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        try {
            this.activity.chanList.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns false even after moving focus, so the key event still reaches the default
        // handling.
        return false;
    }
}
