/*
 * Builds a VideoItem from one portal video JSON object, adds it to its Category's item list when
 * that category was parsed earlier, and indexes it in two static maps, one by title and one by id.
 * Several inherited fields hold other data than their names say: rating keeps the play command,
 * year the category id, url the description text, description the id, and favorite the censored
 * flag.
 */
package app.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoItem extends ItemModel {
    public static Map<String, VideoItem> byName = new HashMap();
    public static Map<String, VideoItem> byId = new HashMap();
    public String addedDate = "";
    public String director = "";
    public String actors = "";
    public String duration = "";
    public String year2 = "";
    public int hasFiles;
    public String age = "";
    public String rating2 = "";
    public List<String> seriesList = new ArrayList();
    public String country = "";
    public String protocol;

    /**
     * Whether the item's address must be asked from the portal (create_link) before it plays. A
     * custom protocol always needs it, whatever the stream address.
     */
    public boolean needsPortalLink() {
        String str = this.protocol;
        if (str != null && str.equalsIgnoreCase("custom")) {
            return true;
        }
        // Anything that is not a plain stream URL needs the portal's link
        return !rating.startsWith("http://") && !rating.startsWith("https://") && !rating.startsWith("rtmp://")
                && !rating.startsWith("rtsp://");
    }

    /**
     * When allowDuplicates is false, a title already in byName returns null before anything else
     * is read or registered.
     */
    public static VideoItem parse(JSONObject json, String host, boolean allowDuplicates) {
        VideoItem videoItem = new VideoItem();
        try {
            videoItem.index = Integer.parseInt(json.getString("id"));
            String cmd = json.getString("cmd");
            int indexOf = cmd.indexOf(" ");
            if (indexOf > 0) {
                cmd = cmd.substring(indexOf + 1);
            }
            videoItem.rating = cmd;
            // category_id is used when present and genre_id otherwise; this value is the key
            // looked up in Category.moviesById below.
            videoItem.year = json.has("category_id") ? json.getString("category_id") : json.getString("genre_id");
            String name = json.getString("name");
            videoItem.title = name;
            if (!allowDuplicates && byName.containsKey(name)) {
                return null;
            }
            videoItem.url = json.getString("description");
            videoItem.poster = json.getString("screenshot_uri");
            if (!videoItem.poster.startsWith("http://") && !videoItem.poster.startsWith("https://")) {
                videoItem.poster = StreamApi.scheme + "://" + host + videoItem.poster;
            }
            videoItem.description = json.getString("id");
            if (json.has("director")) {
                videoItem.director = json.getString("director");
            }
            if (json.has("actors")) {
                videoItem.actors = json.getString("actors");
            }
            if (json.has("age")) {
                videoItem.age = json.getString("age");
            }
            if (json.has("year")) {
                videoItem.year2 = json.getString("year");
            }
            if (json.has("time")) {
                videoItem.duration = json.getString("time");
            }
            if (json.has("rating_imdb")) {
                videoItem.rating2 = json.getString("rating_imdb");
            } else if (json.has("tmdb_rating")) {
                videoItem.rating2 = json.getString("tmdb_rating");
            }
            if (json.has("rating_mpaa")) {
                json.getString("rating_mpaa");
            }
            if (json.has("added")) {
                videoItem.addedDate = json.getString("added");
            }
            if (json.has("has_files")) {
                videoItem.hasFiles = json.getInt("has_files");
            }
            if (json.has("series")) {
                try {
                    ArrayList list = new ArrayList();
                    JSONArray seriesArray = json.getJSONArray("series");
                    // Copies the series in reverse order, so ["1","2","3"] becomes ["3","2","1"].
                    // The list is assigned only after the loop, so a bad element leaves the empty
                    // default in place.
                    for (int length = seriesArray.length() - 1; length >= 0; length--) {
                        list.add(seriesArray.getString(length));
                    }
                    videoItem.seriesList = list;
                } catch (JSONException ignored) {
                }
            }
            // censored is required and must parse as an int; 1 sets favorite, and any other number
            // clears it.
            if (Integer.parseInt(json.getString("censored")) == 1) {
                videoItem.favorite = true;
            } else {
                videoItem.favorite = false;
            }
            // protocol is required and trimmed, so " custom " still matches in needsPortalLink.
            videoItem.protocol = json.getString("protocol").trim();
            try {
                if (json.has("kinopoisk_id")) {
                    json.getString("kinopoisk_id");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The category must already be in moviesById from Category.fromJson; otherwise genre
            // is not set here and the item joins no list. When allowDuplicates is true, a repeated
            // entry is appended to the list again.
            Category category = (Category) Category.moviesById.get(videoItem.year);
            if (category != null) {
                videoItem.genre = category.name;
                category.items.add(videoItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure above, such as a missing or non-numeric id or a missing censored or
            // protocol key, returns the partly filled item without adding it to byName or byId.
            return videoItem;
        }
        try {
            byName.put(videoItem.title, videoItem);
            try {
                byId.put(videoItem.description, videoItem);
            } catch (Exception ignored) {
            }
            return videoItem;
        } catch (Exception e) {
            return null;
        }
    }
}
