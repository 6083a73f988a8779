package app.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells which kind of connection the device is on, for the network icons.
 */
public class NetworkStatus {
    /** Returns "wifi", "eth", or "none" when there is no connected network. */
    public static String getType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null, which is treated like no active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return "eth";
        }
        // Mobile data and every other connected type also report "none", so their icons match a
        // missing connection.
        return "none";
    }
}
