/*
 * Does the same for the password field: a left key press-down asks the host SettingActivity to
 * focus its list, and the event is never consumed.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

import com.calretec.link4k.SettingActivity;

public class ClearCacheEditKeyListener implements View.OnKeyListener {
    public final ClearCacheFragment fragment;

    public ClearCacheEditKeyListener(ClearCacheFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                ((SettingActivity) fragment.getActivity()).requestListFocus();
            }
        }
        return false;
    }
}
