/*
 * On a D-pad left key-down, asks the hosting SettingActivity to focus its list. It returns false
 * so the key still reaches other handlers. The fragment's activity must be a SettingActivity, or
 * the cast throws.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

import com.calretec.link4k.SettingActivity;

public class SettingLeftKeyListener implements View.OnKeyListener {
    public final ParentalControlFragment holder;

    public SettingLeftKeyListener(ParentalControlFragment holder) {
        this.holder = holder;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
            SettingActivity settingActivity = (SettingActivity) holder.getActivity();
            settingActivity.requestListFocus();
        }
        return false;
    }
}
