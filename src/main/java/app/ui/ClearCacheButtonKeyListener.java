/*
 * Sends focus from the clear-cache button back to the settings list when the left direction key
 * goes down, by asking the fragment's host, cast to SettingActivity, to refocus its list.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

import com.calretec.link4k.SettingActivity;

public class ClearCacheButtonKeyListener implements View.OnKeyListener {

    public final ClearCacheFragment fragment;

    public ClearCacheButtonKeyListener(ClearCacheFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                ((SettingActivity) fragment.getActivity()).requestListFocus();
            }
        }
        // Returning false leaves the key event unconsumed, so default handling still runs.
        return false;
    }
}
