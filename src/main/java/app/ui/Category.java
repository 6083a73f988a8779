/*
 * Turns one category JSON object into a Category and registers it in two static maps, one by title
 * and one by id; VideoItem.parse uses the id map to attach movies to their category. A missing or
 * malformed required key yields null, and both maps stay unchanged because they are written only
 * after every read.
 */
package app.ui;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

public class Category extends ItemRecord {
    public static Map<String, Category> moviesByTitle = new HashMap();
    public static Map<String, Category> moviesById = new HashMap();
    public boolean selected;
    // The portal's item count for this category; the movie list shows that many rows.
    public int total;
    public Vector<VideoItem> items = new Vector();

    public static Category fromJson(JSONObject jSONObject) {
        Category category = new Category();
        try {
            category.iconUrl = jSONObject.getString("id");
            category.name = jSONObject.getString("title");
            category.url = jSONObject.has("alias") ? jSONObject.getString("alias") :category.name;
            if(jSONObject.has("censored"))
            {
                // The censored value is kept in height, and height is 0 when the key is absent.
                category.height = jSONObject.getInt("censored");
            }
            else
                category.height=0;
            moviesByTitle.put(category.name, category);
            moviesById.put(category.iconUrl, category);
        } catch (Exception e) {
            e.printStackTrace();
            category = null;
        }
        return category;
    }
}
