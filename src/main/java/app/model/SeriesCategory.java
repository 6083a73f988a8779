package app.model;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Vector;

/**
 * A series category of the content server (get_series_categories).
 */
public class SeriesCategory {
    // Categories read from the server by category_id, where their series find them.
    public static HashMap<String, SeriesCategory> categoryCache = new HashMap<>();

    public String name;
    public Vector<SeriesItem> items = new Vector<>();

    /** Reads one get_series_categories item and registers it so that its series can find it. */
    public static SeriesCategory fromJson(JSONObject json) {
        // Categories must be read before series: SeriesItem.parse looks its category up here, and
        // a repeated category_id keeps only the later one.
        SeriesCategory category = new SeriesCategory();
        category.name = json.optString("category_name");
        categoryCache.put(json.optString("category_id"), category);
        return category;
    }
}
