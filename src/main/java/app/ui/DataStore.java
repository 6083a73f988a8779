/*
 * Holds the app's loaded catalogue in static collections that every screen shares: channel, movie
 * and series categories, favourites, item lists, EPG entries and several name lists. The static
 * initializer gives every field an empty collection, so readers never see null. Each label builder
 * returns a new Vector that starts with fixed entries such as "All" or "FAVORITE" and then adds
 * names from one list, so every position in the UI list is shifted by that prefix. Most builders,
 * and clearAll, run under the shared lock.
 */
package app.ui;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class DataStore {
    public static Vector<app.model.Category2> channels;
    public static Vector<app.model.SeriesCategory> series;
    /**
     * Vector locks each call on its own, not a whole loop. Holding this monitor keeps size() and
     * get(i) consistent while a builder runs, and keeps clearAll from emptying lists halfway
     * through a build.
     */
    public static Object lock;
    public static Vector<app.model.ChannelCategory> favorites;
    public static Vector<app.model.ChannelGroup2> movies;

    public static Vector<app.model.ChannelItem> liveItems;
    public static Vector<app.model.Movie> movieItems;
    public static Vector<app.model.ChannelGroup> channelGroups;
    public static Vector<app.model.SeriesItem> seriesItems;
    public static HashMap<Integer, app.model.SeasonData> channelsById;
    public static Vector<String> categories;
    public static Vector<app.model.ChannelItem> channelList;
    public static Vector<app.model.EpgEntry> epgEntries;
    public static Vector<app.model.Category> categoryItems;
    public static Vector<String> tags;
    public static Vector<String> groupNames;
    public static Vector<String> groups;
    public static Vector<String> historyNames;
    public static Vector<app.model.Genre> genreList;
    public static Vector<String> labels;
    // Favourite ids and names of the list on screen, which the adapters mark.
    public static Vector<String> favouriteIds;


    /**
     * Each stored key must exist in ChannelCategory.categoryCache, otherwise the lookup returns
     * null and the .name access throws.
     */
    public static Vector<String> getCategoryLabels() {
        Vector<String> vector = new Vector<>();
        // Position 0 is "All", so position n in the result matches categories.get(n - 1). For
        // example, with categories ["7", "9"] the result has three entries, and position 2 comes
        // from key "9".
        vector.add("All");
        Iterator<String> it = categories.iterator();
        while (it.hasNext()) {
            vector.add(((app.model.ChannelCategory) ((HashMap) app.model.ChannelCategory.categoryCache).get(it.next())).name);
        }
        return vector;
    }
    public static Vector<String> seriesNames;
    /**
     * The result starts with FAVORITE and RECENTS and then adds the favourite names. With two
     * favourites the size is 4, and the first favourite sits at index 2.
     */
    public static Vector getFavoriteAndRecentLabels() {
        synchronized (lock) {
            Vector labels = new Vector();
            labels.add("FAVORITE");
            labels.add("RECENTS");
            for (int i = 0; i < favorites.size(); i++) {
                labels.add(favorites.get(i).name);
            }
            return labels;
        }
    }

    /**
     * The three fixed entries shift the names by 3: movies.get(0) appears at index 3.
     */
    public static Vector getHistoryLabels() {
        synchronized (lock) {
            Vector labels = new Vector();
            labels.add("ALL");
            labels.add("FAVORITE");
            labels.add("History");
            for (int i = 0; i < movies.size(); i++) {
                labels.add(movies.get(i).name);
            }
            return labels;
        }
    }

    /**
     * Scans linearly and returns the first channel whose name matches, or null if none matches.
     * This scan does not take the lock. A null argument matches nothing, but a channel whose name
     * is null makes equals throw.
     */
    public static app.model.Category2 findChannelByName(String str) {
        Iterator<app.model.Category2> it = channels.iterator();
        while (it.hasNext()) {
            app.model.Category2 next = it.next();
            if (next.name.equals(str)) {
                return next;
            }
        }
        return null;
    }

    /**
     * Uses the same three-entry prefix as getHistoryLabels, so series.get(i) appears at index i +
     * 3.
     */
    public static Vector getSeriesLabels() {
        synchronized (lock) {
            Vector labels = new Vector();
            labels.add("ALL");
            labels.add("FAVORITE");
            labels.add("History");
            for (int i = 0; i < series.size(); i++) {
                labels.add(series.get(i).name);
            }
            return labels;
        }
    }
    static {
        DataStore.favorites = new Vector<>();
        DataStore.movies = new Vector<>();
        DataStore.series = new Vector<>();
        DataStore.liveItems = new Vector<>();
       DataStore.movieItems = new Vector<>();
        DataStore.seriesItems = new Vector<>();

        DataStore.channelsById = new HashMap<>();
        DataStore.categories = new Vector<>();
        DataStore.channelList = new Vector<>();
        DataStore.epgEntries = new Vector<>();
        DataStore.groups = new Vector<>();
        DataStore.groupNames = new Vector<>();
        DataStore.seriesNames = new Vector<>();
        DataStore.channelGroups = new Vector<>();
        DataStore.tags = new Vector<>();
        DataStore.categoryItems = new Vector<>();
        DataStore.historyNames = new Vector<>();
        DataStore.genreList = new Vector<>();
        DataStore.labels = new Vector<>();
        DataStore.favouriteIds = new Vector<>();
        DataStore.lock = new Object();
        DataStore.channels = new Vector<>();
    }

    /**
     * Empties the eleven catalogue collections in one locked step. channelGroups, genreList,
     * categoryItems, the string name lists and favouriteIds keep their contents.
     */
    public static void clearAll() {
        synchronized (lock) {
            favorites.clear();
            movies.clear();
            series.clear();
            liveItems.clear();
            movieItems.clear();
            seriesItems.clear();
            channelsById.clear();
            categories.clear();
            channelList.clear();
            epgEntries.clear();
            channels.clear();
        }
    }



    /**
     * Returns the raw category keys where getCategoryLabels returns resolved names. Both lists
     * start with "All", so an index taken from one also fits the other.
     */
    public static Vector<String> getCategoryNames() {
        Vector<String> vector = new Vector<>();
        vector.add("All");
        Iterator<String> it = categories.iterator();
        while (it.hasNext()) {
            vector.add(it.next());
        }
        return vector;
    }

    // The M3U group lists: two fixed entries, then the group names from index 2.
    public static Vector getPlaceholderItemsA() {
        synchronized (lock) {
            Vector placeholders = new Vector();
            placeholders.add("FAVORITE");
            placeholders.add("RECENTS");
            for (int i = 0; i < channelGroups.size(); i++) {
                placeholders.add(channelGroups.get(i).name);
            }
            return placeholders;
        }
    }

    /**
     * Uses the same two-entry layout as getPlaceholderItemsA but reads genreList, so
     * genreList.get(i) appears at index i + 2.
     */
    public static Vector getPlaceholderItemsB() {
        synchronized (lock) {
            Vector placeholders = new Vector();
            placeholders.add("FAVORITE");
            placeholders.add("RECENTS");
            for (int i = 0; i < genreList.size(); i++) {
                placeholders.add(genreList.get(i).name);
            }
            return placeholders;
        }
    }

    /**
     * Uses the same layout again, with categoryItems as the source of the names.
     */
    public static Vector getPlaceholderItemsC() {
        synchronized (lock) {
            Vector placeholders = new Vector();
            placeholders.add("FAVORITE");
            placeholders.add("RECENTS");
            for (int i = 0; i < categoryItems.size(); i++) {
                placeholders.add(categoryItems.get(i).name);
            }
            return placeholders;
        }
    }



}
