package app.storage;

import android.content.Context;

/**
 * The one instance HomeActivity creates at start and keeps for the whole app.
 */
public class AuthStore {
    public static AuthStore instance;

    /**
     * The context is not kept, and the constructor does nothing else.
     */
    public AuthStore(Context context) {
    }
}
