/*
 * Dialog fragment that holds the parental control password form. When it creates its view, it
 * picks one of three layouts for TV, tablet or phone. It then finds the two password fields and
 * the send button and gives the button a click listener. All three views also get key listeners
 * that each take the fragment itself. The display metrics and tablet flag it reads are kept as
 * public fields.
 */
package app.ui;

import android.app.UiModeManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.R;

public class ParentalControlFragment extends androidx.fragment.app.DialogFragment {
    public EditText parentPassField;
    public EditText newPassField;
    public Button requestButton;
    public boolean tablet;
    public DisplayMetrics displayMetrics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            arguments.getString("param1");
            getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutRes;
        tablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        DisplayMetrics displayMetrics = this.displayMetrics;
        // Fills the new metrics object with the current display size and density; its densityDpi
        // feeds the TV check below.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService("uimode");
        int densityDpi = displayMetrics.densityDpi;
        // TV is checked first, so a TV device that is also flagged as a tablet still gets the TV
        // layout.
        if (HomeActivity.isTvDevice(uiModeManager, densityDpi)) {
            layoutRes = R.layout.fragment_parental_control_tv;
        } else if (tablet) {
            layoutRes = R.layout.fragment_parental_control;
        } else {
            layoutRes = R.layout.fragment_parental_control_mobile;
        }
        View inflate = inflater.inflate(layoutRes, container, false);
        try {
            parentPassField = (EditText) inflate.findViewById(R.id.parent_pass_et);
            newPassField = (EditText) inflate.findViewById(R.id.new_pass_et);
            requestButton = (Button) inflate.findViewById(R.id.req_send_button);
            requestButton.setOnClickListener(new ParentPasswordClickListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is a separate try, so a failure above still reaches it. If a view was not found,
        // its null field throws here and is caught, and the remaining listeners stay unset.
        try {
            parentPassField.setOnKeyListener(new SettingLeftKeyListener(this));
            newPassField.setOnKeyListener(new SettingLeftKeyListenerAlt(this));
            requestButton.setOnKeyListener(new SettingKeyListener2(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inflate;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
