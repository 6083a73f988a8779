/*
 * When D-pad left is pressed down, asks the fragment's SettingActivity host to move focus to its
 * list. It returns false, so the event is not consumed. A host of any other type makes the cast
 * throw.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

import com.calretec.link4k.SettingActivity;

public class SettingLeftKeyListenerAlt implements View.OnKeyListener {
    public final ParentalControlFragment holder;

    public SettingLeftKeyListenerAlt(ParentalControlFragment holder) {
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
