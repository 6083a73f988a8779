/*
 * View key listener for the hide-category settings page that hands focus back to the hosting
 * SettingActivity.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

import com.calretec.link4k.SettingActivity;

public class KeyHandler implements View.OnKeyListener {
   public final HideCategoryFragment host;

    public KeyHandler(HideCategoryFragment hideCategoryFragment) {
        this.host = hideCategoryFragment;
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        // D-pad left moves focus back to the settings list
        if (i == 21 && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            ((SettingActivity) this.host.getActivity()).requestListFocus();
        }
        // Returning false leaves every key unconsumed, so the view's normal key handling still
        // runs after the focus request.
        return false;
    }
}
