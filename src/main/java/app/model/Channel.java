package app.model;

import java.util.HashMap;

/**
 * An entry of an M3U playlist: a live channel, or a movie or series of an M3U catalogue.
 */
public class Channel {
    // Entries by the key the favourite and history stores keep after their prefix (the entry's
    // id or name); the M3U screens look their saved entries up here.
    public static HashMap<String, Channel> channelMap = new HashMap<>();

    /**
     * For playlist entries id equals name, as PlaylistLoader sets it.
     */
    public String id;
    public String name;
    public String url;
}
