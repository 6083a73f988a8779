package app.model;

import org.json.JSONObject;

import java.util.Calendar;
import java.util.HashMap;

import app.ui.DataStore;

/**
 * A series of the content server (get_series).
 */
public class SeriesItem {
    // Every series read, by series id: favourite and history keys hold the id.
    public static HashMap<String, SeriesItem> itemsById = new HashMap<>();

    public String id;
    public String name;
    public String logo;
    public String rating;
    public String releaseDate;
    public String youtubeUrl;
    // When the series last changed, as "MM-dd-yyyy HH:mm:ss" text, the form the "latest" sort
    // parses.
    public String lastModified;

    /**
     * Reads one get_series item. The caller keeps no reference, so the series registers itself:
     * by id, in the list of all series and in its category's items.
     */
    public static SeriesItem parse(JSONObject json, Calendar calendar) {
        // The calendar is shared with the caller's loop, so calls that pass the same one must not
        // overlap.
        SeriesItem item = new SeriesItem();
        item.id = json.optString("series_id");
        item.name = json.optString("name");
        item.logo = json.optString("cover");
        item.rating = json.optString("rating");
        item.releaseDate = json.optString("releaseDate");
        item.youtubeUrl = json.optString("youtube_trailer");
        // Reuses Movie.formatAdded so movies and series sort on one text form; null when
        // last_modified is missing or not a number.
        item.lastModified = Movie.formatAdded(json.optString("last_modified"), calendar);
        // A repeated series_id leaves only the later series found by id, while both stay in
        // seriesItems.
        itemsById.put(item.id, item);
        DataStore.seriesItems.add(item);
        // A series whose category was not read first is still in seriesItems but in no category.
        SeriesCategory category = SeriesCategory.categoryCache.get(json.optString("category_id"));
        if (category != null) {
            category.items.add(item);
        }
        return item;
    }
}
