package app.model;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Vector;

/**
 * A live category of the content server (get_live_categories) as the TV screens list and store it.
 */
public class Category2 {
    // Categories read from the server by id; not empty once the categories are loaded.
    public static HashMap<String, Category2> labelCache = new HashMap<>();

    public String id;
    public String name;
    public String parentId;
    public int sortOrder;
    public Vector<Channel2> channelItems = new Vector<>();

    public Category2(String id, String name, String parentId, int sortOrder) {
        this.id = id;
        this.name = name;
        this.parentId = parentId;
        this.sortOrder = sortOrder;
    }

    /** Reads one get_live_categories item and registers it so that its streams can find it. */
    public static Category2 fromJson(JSONObject json, int position) {
        // Missing fields become empty text, except parent_id, which defaults to "0". sortOrder is
        // the item's place in the reply.
        Category2 category = new Category2(json.optString("category_id"), json.optString("category_name"),
                json.optString("parent_id", "0"), position);
        // A repeated id replaces the earlier category, so later streams join the newer one.
        labelCache.put(category.id, category);
        return category;
    }
}
