package app.model;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Vector;

/**
 * A live category of the content server (get_live_categories) as the phone screens list it.
 */
public class ChannelCategory {
    // Categories read from the server by category_id, where their streams find them.
    public static HashMap<String, ChannelCategory> categoryCache = new HashMap<>();

    public String name;
    public Vector<ChannelItem> channels = new Vector<>();

    /** Reads one get_live_categories item and registers it so that its streams can find it. */
    public static ChannelCategory fromJson(JSONObject json) {
        ChannelCategory category = new ChannelCategory();
        category.name = json.optString("category_name");
        // Categories must be read before their streams: ChannelItem.fromJson looks the category up
        // here, and a second item with the same category_id replaces the first.
        categoryCache.put(json.optString("category_id"), category);
        return category;
    }
}
