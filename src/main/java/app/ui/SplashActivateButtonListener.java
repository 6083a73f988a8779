/*
 * Switches the splash screen between two activation forms. The button's current text picks the
 * branch: if it matches activate_with_up, upLayout is shown and pinField hidden, and the text
 * becomes activate_with_pin; any other text does the reverse. Visibility 0 means visible, and 4
 * means invisible while still taking up space.
 */
package app.ui;

import android.view.View;

import com.calretec.link4k.R;
import com.calretec.link4k.SplashActivity;

public class SplashActivateButtonListener implements View.OnClickListener {
    public final SplashActivity activity;

    public SplashActivateButtonListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.alterButton.getText().toString().equals(
                activity.getResources().getString(R.string.activate_with_up))) {
            activity.upLayout.setVisibility(0);
            activity.pinField.setVisibility(4);
            activity.alterButton.setText(activity.getResources().getString(R.string.activate_with_pin));
        } else {
            activity.upLayout.setVisibility(4);
            activity.pinField.setVisibility(0);
            activity.alterButton.setText(activity.getResources().getString(R.string.activate_with_up));
        }
    }
}
