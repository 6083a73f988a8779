/*
 * Dialog fragment for choosing the live-stream player from three checkboxes. The layout is picked
 * from TV, tablet and mobile variants. The choice stored under "liveappplayer1" in the
 * "liveplayerPreferences1" store checks its box, with the exo option as the default when nothing
 * is stored. Each click saves its own value and unchecks the other two, so the boxes act as a
 * single choice. A left d-pad press on the first box hands focus back to the settings list.
 */
package app.ui;

import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;

import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.R;
import com.calretec.link4k.SettingActivity;

public class LivePlayerOptionsFragment extends DialogFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Filled in onCreateView; its densityDpi feeds the TV check.
     */
    public DisplayMetrics metrics;
    public boolean isTablet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Read from a boolean resource, so the value follows the resource qualifiers of the
        // current configuration.
        isTablet = getResources().getBoolean(R.bool.isTablet);

        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay() . getMetrics (metrics) ;

        // Inflate the layout for this fragment
        View v = null;
        // The TV check runs first, so a device classed as TV gets the TV layout even when isTablet
        // is true.
        if (HomeActivity.isTvDevice((UiModeManager)getActivity().getSystemService(Context.UI_MODE_SERVICE), metrics.densityDpi))
            v = inflater.inflate(R.layout.fragment_live_player_options_tv, container, false);
        else if (isTablet) {
            v = inflater.inflate(R.layout.fragment_live_player_options, container, false);
        }
        else{
            v = inflater.inflate(R.layout.fragment_live_player_options_mobile, container, false);
        }
        // An exception here, such as a box missing from the chosen layout, leaves the remaining
        // listeners unset, but the view is still returned.
        try {
            CheckBox androidCheckbox = v.findViewById(R.id.android_player_checkbox);
            final CheckBox exoCheckbox = v.findViewById(R.id.exo_player_checkbox);
            final CheckBox vlcCheckbox = v.findViewById(R.id.vlc_player_checkbox);
            String appplayer;
            SharedPreferences prefs = getActivity().getSharedPreferences("liveplayerPreferences1", Context.MODE_PRIVATE);
            // Unset preferences fall back to "liveexoplayer1", so the exo box is checked on first
            // use.
            appplayer = prefs.getString("liveappplayer1", "liveexoplayer1");        //if pref is not there use exo player
            // A stored value matching none of the three strings leaves every box unchecked.
            if (appplayer.equals("liveandroidplayer1"))
                androidCheckbox.setChecked(true);
            if (appplayer.equals("liveexoplayer1"))
                exoCheckbox.setChecked(true);
            if (appplayer.equals("livevlcplayer1"))
                vlcCheckbox.setChecked(true);

            androidCheckbox.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    if(keyCode ==KeyEvent.KEYCODE_DPAD_LEFT && keyEvent.getAction() == KeyEvent.ACTION_DOWN){
                        // The host is cast to SettingActivity, so this handler works only when the
                        // fragment is shown from that activity.
                        SettingActivity activity = (SettingActivity)getActivity();
                        activity.requestListFocus();
                    }
                    // Returning false lets the key event go on to default handling such as focus
                    // movement.
                    return false;
                }
            });

            androidCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences prefs = getActivity().getSharedPreferences("liveplayerPreferences1", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    // commit writes synchronously before the other boxes are changed.
                    editor.putString("liveappplayer1", "liveandroidplayer1");
                    editor.commit();
                    // The clicked box keeps its normal toggle, and only the other two are forced
                    // off.
                    if (exoCheckbox.isChecked())
                        exoCheckbox.setChecked(false);
                    if (vlcCheckbox.isChecked())
                        vlcCheckbox.setChecked(false);
                }
            });

            exoCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences prefs = getActivity().getSharedPreferences("liveplayerPreferences1", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("liveappplayer1", "liveexoplayer1");
                    editor.commit();
                    if (vlcCheckbox.isChecked())
                        vlcCheckbox.setChecked(false);
                    if (androidCheckbox.isChecked())
                        androidCheckbox.setChecked(false);
                }
            });

            vlcCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences prefs = getActivity().getSharedPreferences("liveplayerPreferences1", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("liveappplayer1", "livevlcplayer1");
                    editor.commit();
                    if (androidCheckbox.isChecked())
                        androidCheckbox.setChecked(false);
                    if (exoCheckbox.isChecked())
                        exoCheckbox.setChecked(false);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return v;
    }
}
