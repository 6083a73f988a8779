/*
 * Keeps one lazily created InstallationsCache in the public static instance field. getInstance
 * builds it on the first call from the Firebase installations SystemClock, and every later call
 * returns that same object.
 */
package app.components;

import com.google.firebase.installations.time.SystemClock;

import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public final class InstallationsCache {
    private static final long REFRESH_THRESHOLD_IN_SECONDS = TimeUnit.HOURS.toSeconds(1);
    private static final Pattern TOKEN_EXPIRY_PATTERN = Pattern.compile("\\AA[\\w-]{38}\\z");
    public static InstallationsCache instance;

    public static InstallationsCache getInstance() {
        SystemClock dependency = SystemClock.getInstance();
        if (instance == null) {
            instance = new InstallationsCache(dependency);
        }
        return instance;
    }

    public InstallationsCache(SystemClock dependency) {
    }
}
