package app.model;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Vector;

/**
 * A movie category of the content server (get_vod_categories).
 */
public class ChannelGroup2 {
    // Categories read from the server by category_id, where their movies find them.
    public static HashMap<String, ChannelGroup2> groupCache = new HashMap<>();

    public String name;
    public Vector<Movie> movies = new Vector<>();

    /** Reads one get_vod_categories item and registers it so that its movies can find it. */
    public static ChannelGroup2 fromJson(JSONObject json) {
        ChannelGroup2 group = new ChannelGroup2();
        group.name = json.optString("category_name");
        // Categories must be read before movies: Movie.parse looks its group up here, and a
        // repeated category_id keeps only the later group.
        groupCache.put(json.optString("category_id"), group);
        return group;
    }
}
