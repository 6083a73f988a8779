/*
 * Builds the password screen used to hide categories and wires its two controls. onCreateView
 * picks a TV, tablet or mobile layout, then attaches PasswordCheckListener to the button's clicks
 * and SettingKeyListener and KeyHandler to the key events of the field and the button. Each
 * listener receives this fragment.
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
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.R;

// ===========================================================
// Class HideCategoryFragment
// ===========================================================

public class HideCategoryFragment extends Fragment {

    public Button requestButton;

    public EditText passwordEditText;

    public boolean isTablet;
    public DisplayMetrics displayMetrics;

    public HideCategoryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View view;
        // Inflate the layout for this fragment
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        UiModeManager uiManager = (UiModeManager)getActivity().getSystemService(Context.UI_MODE_SERVICE);
        // A TV device gets the TV layout whatever the tablet flag says; otherwise the isTablet
        // resource chooses between the tablet and mobile layouts.
        if (HomeActivity.isTvDevice(uiManager, displayMetrics.densityDpi))
            view = inflater.inflate(R.layout.fragment_hide_cat_tv, container, false);
        else {
            if (isTablet)
                view = inflater.inflate(R.layout.fragment_hide_cat, container, false);
            else
                view = inflater.inflate(R.layout.fragment_hide_cat_mobile, container, false);
        }

        // Click wiring and key wiring sit in separate try blocks, so an exception in one is
        // printed and the other is still attempted.
        try {
            passwordEditText = (EditText) view.findViewById(R.id.parent_pass_et);
            requestButton = (Button) view.findViewById(R.id.req_send_button);
            requestButton.setOnClickListener(new PasswordCheckListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // If either view was not found, these calls throw on null and are caught here, leaving
            // that control without a key listener.
            passwordEditText.setOnKeyListener(new SettingKeyListener(this));
            requestButton.setOnKeyListener(new KeyHandler(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
    }


}
