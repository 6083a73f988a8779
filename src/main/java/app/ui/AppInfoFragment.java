/*
 * Shows the app's version name and code and the MAC addresses of the wlan0 and eth0 interfaces.
 * The layout is chosen by the same TV, tablet or phone rule as the other settings pages. Version
 * data comes from PackageManager for the app's own package. The MAC text comes from
 * DeviceIdentity.getInterfaceMac, and a localized no-MAC string is shown when a lookup gives null
 * or empty. Exceptions while filling the views are caught, so the inflated view is still returned,
 * with some fields possibly left at their layout defaults.
 */
package app.ui;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.R;

public class AppInfoFragment extends Fragment {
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
    public android.view.View onCreateView(android.view.LayoutInflater layoutInflater, android.view.ViewGroup viewGroup, Bundle bundle) {
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        View inflate = layoutInflater.inflate(HomeActivity.isTvDevice((UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi) ?
                R.layout.fragment_app_info_tv :
                isTablet ?
                        R.layout.fragment_app_info :
                        R.layout.fragment_app_info_mobile, viewGroup, false);
        try {
            // Flags 0 asks for basic package info only; an unknown package raises
            // NameNotFoundException, which the outer catch absorbs.
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String str = packageInfo.versionName;
            // versionCode is the integer build number, for example 12, which the concatenation
            // below turns into the text "12".
            int i2 = packageInfo.versionCode;
            TextView textView = (TextView) inflate.findViewById(R.id.app_version);
            TextView textView2 = (TextView) inflate.findViewById(R.id.app_versioncode);
            TextView textView3 = (TextView) inflate.findViewById(R.id.appversioninfo);
            TextView textView4 = (TextView) inflate.findViewById(R.id.app_expiry);
            textView.setText(str + "");
            textView2.setText(i2 + "");
            // Joins the localized label and the version name, for example the label followed by
            // "1.4".
            textView3.setText(getResources().getString(R.string.current_application_version) + str);
            // The expiry field is set to an empty string.
            textView4.setText("");
            TextView textView5 = (TextView) inflate.findViewById(R.id.app_mac1);
            TextView textView6 = (TextView) inflate.findViewById(R.id.app_mac2);
            try {
                // A null or empty wlan0 result shows the no-MAC string; otherwise the address is
                // shown as returned.
                textView5.setText((DeviceIdentity.getInterfaceMac("wlan0") == null || DeviceIdentity.getInterfaceMac("wlan0").isEmpty()) ? getResources().getString(R.string.no_macid_available) : "" + DeviceIdentity.getInterfaceMac("wlan0"));
                getActivity();
                String str2;
                // eth0 follows the same rule as wlan0: null and empty both fall back to the no-MAC
                // string.
                if (DeviceIdentity.getInterfaceMac("eth0") != null) {
                    getActivity();
                    if (!DeviceIdentity.getInterfaceMac("eth0").isEmpty()) {
                        StringBuilder sb = new StringBuilder();
                        getActivity();
                        sb.append(DeviceIdentity.getInterfaceMac("eth0"));
                        sb.append("");
                        str2 = sb.toString();
                    } else {
                        str2 = getResources().getString(R.string.no_macid_available);
                    }
                } else {
                    str2 = getResources().getString(R.string.no_macid_available);
                }
                textView6.setText(str2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception unused) {
        }
        return inflate;
    }
}
