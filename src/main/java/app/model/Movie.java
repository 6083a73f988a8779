package app.model;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import app.ui.DataStore;

/**
 * A movie of the content server (get_vod_streams).
 */
public class Movie {
    // Every movie read, by stream id: favourite and history keys hold the id.
    public static HashMap<String, Movie> moviesById = new HashMap<>();

    public String id;
    public String name;
    public String rating;
    // When the movie was added, as "MM-dd-yyyy HH:mm:ss" text, the form the "latest" sort parses.
    public String added;

    /**
     * Reads one get_vod_streams item. The caller keeps no reference, so the movie registers
     * itself: by id, in the list of all movies and in its category's movies. The calendar is
     * shared by the caller's loop and turns the reply's epoch seconds into the added date.
     */
    public static Movie parse(JSONObject json, Calendar calendar) {
        Movie movie = new Movie();
        movie.id = json.optString("stream_id");
        movie.name = json.optString("name");
        movie.rating = json.optString("rating");
        // The calendar is shared, so calls that pass the same one must not run at the same time.
        movie.added = formatAdded(json.optString("added"), calendar);
        // Ids are the key: a repeated stream_id leaves only the later movie found by id, while
        // both stay in movieItems.
        moviesById.put(movie.id, movie);
        DataStore.movieItems.add(movie);
        // A movie whose category was not read first is still in movieItems but in no group.
        ChannelGroup2 group = ChannelGroup2.groupCache.get(json.optString("category_id"));
        if (group != null) {
            group.movies.add(movie);
        }
        return movie;
    }

    // Returns null when the reply has no usable time, which the sorts treat as "no date".
    static String formatAdded(String epochSeconds, Calendar calendar) {
        try {
            // Seconds to milliseconds: "60" gives 60000. Only the instant passes through the
            // calendar; the new formatter applies the device's default zone, not the calendar's.
            calendar.setTimeInMillis(Long.parseLong(epochSeconds.trim()) * 1000L);
            return new SimpleDateFormat("MM-dd-yyyy HH:mm:ss").format(calendar.getTime());
        } catch (Exception e) {
            return null;
        }
    }
}
