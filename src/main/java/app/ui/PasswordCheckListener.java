/*
 * Checks the text in the fragment's password field against AppConstants.parentalPin when clicked.
 * An empty field gets a short toast and a wrong entry a long one; a match opens the
 * hidden-category screen that suits the device and shows no toast.
 */
package app.ui;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.calretec.link4k.HideCatActivity;
import com.calretec.link4k.HideMobileCatActivity;
import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.R;

public class PasswordCheckListener implements View.OnClickListener {
    public final HideCategoryFragment fragment;

    public PasswordCheckListener(HideCategoryFragment instance) {
        this.fragment = instance;
    }

    @Override
    public void onClick(View view) {
        Context context;
        String message;
        int duration;
        // Both tests reject only the exact empty string; input made only of spaces is not empty
        // and goes on to the comparison. Duration 0 is LENGTH_SHORT.
        if (this.fragment.passwordEditText.getText().toString().equals("") || this.fragment.passwordEditText.getText().toString().isEmpty()) {
            context = this.fragment.getActivity();
            message = this.fragment.getResources().getString(R.string.field_cannot_empty);
            duration = 0;
        } else if (this.fragment.passwordEditText.getText().toString().equals(AppConstants.parentalPin)) {
            UiModeManager uiModeManager = (UiModeManager) this.fragment.getActivity().getSystemService("uimode");
            if (HomeActivity.isTvDevice(uiModeManager, this.fragment.displayMetrics.densityDpi)) {
                this.fragment.startActivity(new Intent(this.fragment.getActivity(), HideCatActivity.class));
                return;
            } else if (!this.fragment.isTablet) {
                this.fragment.startActivity(new Intent(this.fragment.getActivity(), HideMobileCatActivity.class));
                return;
            } else {
                this.fragment.startActivity(new Intent(this.fragment.getActivity(), HideCatActivity.class));
                return;
            }
        } else {
            context = this.fragment.getActivity();
            message = this.fragment.getResources().getString(R.string.please_enter_correct_password);
            // Duration 1 is LENGTH_LONG.
            duration = 1;
        }
        Toast.makeText(context, message, duration).show();
    }
}
