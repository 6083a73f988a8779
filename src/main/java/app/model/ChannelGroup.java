package app.model;

import java.util.HashMap;
import java.util.Vector;

/**
 * A group of an M3U live playlist.
 */
public class ChannelGroup {
    /**
     * Static, so one map is shared by every screen.
     */
    public static HashMap<String, ChannelGroup> groupCache = new HashMap<>();

    public String name;
    public Vector<Channel> channels = new Vector<>();
}
