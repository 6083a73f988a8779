package app.model;

import java.util.HashMap;

/**
 * Per-channel details kept between screens, by channel key; HomeActivity empties it on reload.
 */
public class ChannelMeta {
    /**
     * Static and unsynchronised HashMap, shared by every screen that reads it.
     */
    public static HashMap<String, String> metaCache = new HashMap<>();
}
