/*
 * Key listener that asks the hosting SettingActivity to focus its list when the left D-pad key is
 * pressed.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

import com.calretec.link4k.SettingActivity;

public class SettingKeyListener implements View.OnKeyListener {
    public final HideCategoryFragment fragment;

    public SettingKeyListener(HideCategoryFragment instance) {
        this.fragment = instance;
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        // Key code 21 is DPAD_LEFT and action 0 is ACTION_DOWN; returning false lets normal key
        // handling go on.
        if (i == 21 && keyEvent.getAction() == 0) {
            ((SettingActivity) this.fragment.getActivity()).requestListFocus();
        }
        return false;
    }
}
