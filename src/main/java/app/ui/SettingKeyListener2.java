/*
 * Key listener for the parental control send button: pressing left asks the hosting
 * SettingActivity to focus its list.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

import com.calretec.link4k.SettingActivity;

public class SettingKeyListener2 implements View.OnKeyListener {
    public final ParentalControlFragment fragment;

    public SettingKeyListener2(ParentalControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // D-pad left pressed down
        if (keyCode == 21 && event.getAction() == 0) {
            ((SettingActivity) fragment.getActivity()).requestListFocus();
            // Returns false in every case, so the key still goes on to its default handling.
            return false;
        }
        return false;
    }
}
