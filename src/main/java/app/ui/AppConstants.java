package app.ui;

import android.view.KeyEvent;

/**
 * Static holder of the app's addresses, account values and shared state.
 */
public class AppConstants {
    // The activation backend: the first commit does not hold its address, so it is a setting
    // (the JVM property link4k.backend); empty means no backend is configured.
    public static String backendUrl = System.getProperty("link4k.backend", "");
    /**
     * A literal here, so it does not follow the installed package's version name.
     */
    public static String appVersion = "1.0";

    // Filled by a successful activation.
    public static String login = "";
    /**
     * These are static and writable, so they keep their values for the rest of the process unless
     * reassigned.
     */
    public static String serverUrl = "";
    public static String baseUrl = "";
    public static String username = "";
    public static String password = "";
    public static String expiryDate = "";
    public static String accountKey = "";

    // Every content request goes to the one player API; the action travels as a parameter.
    public static String apiPath = "/player_api.php";
    // The same value the players pass to their HTTP data sources.
    public static String userAgent = "drydenting";
    // The zone the content server writes EPG times in; nothing in the app sets it.
    public static String timeZoneId = "UTC";
    // The parental password; HomeActivity loads it from the "portalpass" preference.
    public static String parentalPin = "";
    // The list the portal favourites and recents are kept under.
    public static String favouritesKey = "favourites";
    // Filled from the geolocation reply; null until then.
    public static String latitude;
    /**
     * Like latitude, null until the geolocation reply fills it.
     */
    public static String longitude;
    // The update download address is not in the first commit, so it is a setting like backendUrl.
    public static String fallbackApkUrl = System.getProperty("link4k.apkUrl", "");
    // 1 when the portal reports the account as expired.
    public static int accountStatus;
    public static int defaultSelection;

    // Remote keys the players handle beyond the D-pad.
    public static int KEY_PLAY = KeyEvent.KEYCODE_MEDIA_PLAY;
    /**
     * Fields rather than constants, so they can be reassigned at run time; these are the standard
     * Android media keys.
     */
    public static int KEY_PAUSE = KeyEvent.KEYCODE_MEDIA_PAUSE;
    public static int KEYCODE_PLAY_PAUSE = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
    public static int keyStop = KeyEvent.KEYCODE_MEDIA_STOP;
    public static int keyNext = KeyEvent.KEYCODE_MEDIA_NEXT;
    public static int keyPrevious = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
    public static int keyFastForward = KeyEvent.KEYCODE_MEDIA_FAST_FORWARD;
    public static int keyRewind = KeyEvent.KEYCODE_MEDIA_REWIND;
    public static int keyInfo = KeyEvent.KEYCODE_INFO;
    /**
     * The bookmark key toggles a favourite.
     */
    public static int keyFavourite = KeyEvent.KEYCODE_BOOKMARK;
    public static int KEY_SEARCH = KeyEvent.KEYCODE_SEARCH;
    // The movie grid toggles its search field with the menu key.
    public static int keyFocusToggle1 = KeyEvent.KEYCODE_MENU;
    // No comparison in the code tells which keys these are; KEYCODE_UNKNOWN matches no key a
    // remote sends, so their branches stay as inert as the code leaves them.
    public static int keyFocusToggle2 = KeyEvent.KEYCODE_UNKNOWN;
    public static int ignoredKeyCode = KeyEvent.KEYCODE_UNKNOWN;
    public static int secondaryKeyCode = KeyEvent.KEYCODE_UNKNOWN;
    public static int keyMode = KeyEvent.KEYCODE_UNKNOWN;
}
