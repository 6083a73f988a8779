package app.storage;

import android.content.Context;

/**
 * The one instance HomeActivity creates at start and keeps for the whole app.
 */
public class SettingStore {
    public static SettingStore instance;

    public SettingStore(Context context) {
    }
}
