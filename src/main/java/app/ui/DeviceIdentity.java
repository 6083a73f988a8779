/*
 * Builds a device identifier in colon-separated MAC form and caches it. getMacAddresses first
 * returns a value cached under "uniquemacidis" in the "Preferences" store. On API levels above 22,
 * it otherwise reads the eth0 and wlan0 hardware addresses through getInterfaceMac, and falls back
 * to getDeviceId, which reshapes the secure Android ID. On lower levels it scans the interfaces
 * for eth0 and then asks WifiManager for the connection MAC. The first address found is written
 * back to the cache through the static editor, so later calls return that one cached entry.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.google.common.base.Splitter;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

public class DeviceIdentity {
    /**
     * Shared by every caller and reassigned on each cache write in getMacAddresses.
     */
    public static SharedPreferences.Editor editor;

    public static String getDeviceId(Context context) {
        // Keeping the first 12 characters of the Android ID gives exactly six two-character
        // groups, and their case is left as it is.
        @SuppressLint("HardwareIds") String macAddress = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID).substring(0, 12);
        // format the id like a MAC address, groups joined by colons
        Splitter splitter = Splitter.fixedLength(2);
        Objects.requireNonNull(macAddress);
        // Example: "0123456789ab" splits into "01", "23", "45", "67", "89", "ab", and the loop
        // builds "01:23:45:67:89:ab:".
        Iterable<String> pairs = splitter.split(macAddress);
        StringBuilder macAddressBuilder = new StringBuilder();
        for (String str : pairs) {
            macAddressBuilder.append(str).append(":");
        }
        macAddress = macAddressBuilder.toString();
        // Removes the colon that the loop always appends after the last group.
        if (macAddress != null && macAddress.length() > 0 && macAddress.charAt(macAddress.length() - 1) == ':') {
            macAddress = macAddress.substring(0, macAddress.length() - 1);
        }
        return macAddress;


    }

    /**
     * Returns the uppercase, colon-separated hardware address of the first interface whose name
     * matches while ignoring case. Returns "" when no interface matches, when the match has no
     * hardware address, or when enumeration throws.
     */
    public static String getInterfaceMac(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
                byte[] macBytes = intf.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }
                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // %02X prints each byte as two unsigned hex digits: byte -1 gives "FF" and
                    // byte 10 gives "0A".
                    res1.append(String.format("%02X:", b));
                }

                // Drops the trailing colon, and a zero-length address stays "".
                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString().toUpperCase();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Returns a one-element array from the cache, one or two interface addresses on API levels
     * above 22, or the first address collected on lower levels.
     */
    public static String[] getMacAddresses(Context context) {

        Vector<String> Macs = new Vector<>();
        try {
            SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
            String macid = prefs.getString("uniquemacidis", "no");
            // "no" is the default that marks an absent cache entry.
            if (!macid.equals("no")) {
                String[] ks = new String[1];
                ks[0] = macid;
                Log.d("LEE", "Mac: share " + ks[0]);
                return ks;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        try{

                // On this path the method returns from inside the try. An exception falls through
                // to the lower-level path below, with Macs possibly already holding an eth0 entry.
                if (Build.VERSION.SDK_INT > 22) {
                    String eth = getInterfaceMac("eth0");
                    if (!eth.isEmpty())
                        Macs.add(eth);
                    eth = getInterfaceMac("wlan0");
                    if (!eth.isEmpty())
                        Macs.add(eth);
                    // When neither interface reports an address, the Android ID form fills the
                    // list, so index 0 exists below.
                    if (Macs.isEmpty()) {
                        Macs.clear();
                        Macs.add(getDeviceId(context));
                    }
                    String[] s = new String[Macs.size()];
                    Macs.toArray(s);

                    // Only index 0 is cached, and eth0 is added before wlan0, so the wired address
                    // wins when both exist.
                    if (!Macs.get(0).isEmpty() && Macs.get(0) != null && !Macs.get(0).equals("")) {
                        final SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                        editor = prefs.edit();
                        editor.putString("uniquemacidis", Macs.get(0));
                        editor.commit();
                    }
                    return s;
                }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        try {
            // Every interface named eth0 (any case) that has a hardware address is appended, in
            // the same format as getInterfaceMac.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (intf.getName().equalsIgnoreCase("eth0")) {
                    byte[] macBytes = intf.getHardwareAddress();
                    if (macBytes == null) continue;
                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        res1.append(String.format("%02X:", b));
                    }

                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    Macs.add(res1.toString().toUpperCase());
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }

        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        connManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        try {
            @SuppressLint("MissingPermission")
            WifiManager mgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (mgr != null) {
                WifiInfo wInfo = mgr.getConnectionInfo();
                // The Wi-Fi address is appended after any eth0 entries, so eth0 stays at index 0.
                Macs.add(wInfo.getMacAddress().toUpperCase());
            }
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }

        try {
            if (!Macs.get(0).isEmpty() && Macs.get(0) != null && !Macs.get(0).equals("")) {
                final SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                editor = prefs.edit();
                editor.putString("uniquemacidis", Macs.get(0));
                editor.commit();
            }
        } catch (Exception ex3) {
            ex3.printStackTrace();
        }

        // Only the first collected address is returned, even when several were gathered.
        String[] ks = new String[1];
        ks[0] = Macs.get(0);
        Log.d("LEE", "Mac Down: " + ks[0]);
        return ks;


    }
}
