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
    public void H(Bundle bundle) {
        super.H(bundle);
        if (this.j != null) {
            String str = this.j.getString("param1");
            String str2 = this.j.getString("param2");
        }
    }

    @Override
    public void L() {
        this.G = true;
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater layoutInflater, android.view.ViewGroup viewGroup, Bundle bundle) {
        // Layout is chosen with TV first, then tablet, then mobile.
        isTablet = y().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        g().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        View inflate = layoutInflater.inflate(HomeActivity.isTvDevice((UiModeManager) g().getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi) ?
                R.layout.fragment_app_info_tv :
                isTablet ?
                        R.layout.fragment_app_info :
                        R.layout.fragment_app_info_mobile, viewGroup, false);
        // Any failure in reading package info leaves the version fields blank without any logging.
        try {
            PackageInfo packageInfo = g().getPackageManager().getPackageInfo(g().getPackageName(), 0);
            String str = packageInfo.versionName;
            int i2 = packageInfo.versionCode;
            TextView textView = (TextView) inflate.findViewById(R.id.app_version);
            TextView textView2 = (TextView) inflate.findViewById(R.id.app_versioncode);
            TextView textView3 = (TextView) inflate.findViewById(R.id.appversioninfo);
            TextView textView4 = (TextView) inflate.findViewById(R.id.app_expiry);
            textView.setText(str + "");
            textView2.setText(i2 + "");
            textView3.setText(y().getString(R.string.current_application_version) + str);
            // The expiry field is always cleared here.
            textView4.setText("");
            TextView textView5 = (TextView) inflate.findViewById(R.id.app_mac1);
            TextView textView6 = (TextView) inflate.findViewById(R.id.app_mac2);
            try {
                // The wifi MAC is looked up up to three times; null or empty shows the no-MAC
                // string.
                textView5.setText((MacAddressUtil.getWifiMacAddress(g()) == null || MacAddressUtil.getWifiMacAddress(g()).isEmpty()) ? y().getString(R.string.no_macid_available) : "" + MacAddressUtil.getWifiMacAddress(g()));
                g();
                String str2;
                // The ethernet MAC is shown when present and not empty, otherwise the no-MAC
                // string.
                if (MacAddressUtil.getEthernetMacAddress() != null) {
                    g();
                    if (!MacAddressUtil.getEthernetMacAddress().isEmpty()) {
                        StringBuilder sb = new StringBuilder();
                        g();
                        sb.append(MacAddressUtil.getEthernetMacAddress());
                        sb.append("");
                        str2 = sb.toString();
                    } else {
                        str2 = y().getString(R.string.no_macid_available);
                    }
                } else {
                    str2 = y().getString(R.string.no_macid_available);
                }
                textView6.setText(str2);
            } catch (Exception e) {
                // MAC errors are logged separately, so the version fields set above are kept.
                e.printStackTrace();
            }
        } catch (Exception unused) {
        }
        return inflate;
    }
}
