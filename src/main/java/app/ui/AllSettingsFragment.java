/*
 * Builds a settings page whose one button opens the system Settings screen. onCreateView picks one
 * of three layouts: the TV layout when HomeActivity.isTvDevice reports a TV for the current UI
 * mode and screen density, otherwise the tablet or phone layout chosen by the isTablet resource
 * flag. The button also watches key presses so that pressing left moves focus back to the list in
 * the hosting activity. That activity must therefore be a SettingActivity.
 */
package app.ui;

import android.app.UiModeManager;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.R;
import com.calretec.link4k.SettingActivity;

public class AllSettingsFragment extends Fragment {
    public DisplayMetrics displayMetrics;
    public boolean isTablet;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            String str = getArguments().getString("param1");
            String str2 = getArguments().getString("param2");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        // Fills displayMetrics from the default display; its densityDpi is what the TV check on
        // the next line uses.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        View inflate = layoutInflater.inflate(HomeActivity.isTvDevice((UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi) ?
                R.layout.fragment_all_settings_tv :
                isTablet ?
                        R.layout.fragment_all_settings :
                        R.layout.fragment_all_settings_mobile, viewGroup, false);

        Button openSettingsBtn = inflate.findViewById(R.id.open_all_settings_btn);

        openSettingsBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                // Opens the platform's main Settings screen through its standard intent action
                // with request code 0; nothing here reads the result.
                startActivityForResult(new android.content.Intent("android.settings.SETTINGS"), 0);
            }
        });

        openSettingsBtn.setOnKeyListener(new android.view.View.OnKeyListener() {
            @Override
            public boolean onKey(android.view.View view, int i, android.view.KeyEvent keyEvent) {
                // Key code 21 is KEYCODE_DPAD_LEFT and action 0 is ACTION_DOWN, so focus moves
                // once per press and not again on release.
                if (i == 21 && keyEvent.getAction() == 0) {
                    ((SettingActivity) getActivity()).requestListFocus();
                }
                // Returning false leaves the key event unconsumed, so normal dispatch of the key
                // continues.
                return false;
            }
        });

        return inflate;
    }
}
