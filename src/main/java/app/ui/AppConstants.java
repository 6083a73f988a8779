package app.ui;

/**
 * Static holder of the app's addresses, account values and shared state.
 */
public class AppConstants {
    // The activation backend: the first commit does not hold its address, so it is a setting
    // (the JVM property link4k.backend); empty means no backend is configured.
    public static String backendUrl = System.getProperty("link4k.backend", "");
    public static String appVersion = "1.0";

    // Filled by a successful activation.
    public static String login = "";
    public static String serverUrl = "";
    public static String baseUrl = "";
    public static String username = "";
    public static String password = "";
    public static String expiryDate = "";
    public static String accountKey = "";
}
