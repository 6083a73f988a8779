package app.m3u;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.model.Category;
import app.model.Channel;
import app.model.ChannelGroup;
import app.model.Genre;
import app.ui.AppConstants;
import app.ui.DataStore;

/**
 * The account's M3U playlist (the content server's get.php export), read into the stores the M3U
 * screens list: live channels into ChannelGroup.groupCache and DataStore.channelGroups, movies into
 * Category.categoryCache and DataStore.categoryItems, series episodes into DataStore.genreList, each
 * by its group-title, and every entry into Channel.channelMap, where the favourites and history find
 * it. An entry is a movie or an episode when its address path has a movie or series part.
 */
public final class PlaylistLoader {
    private static final String TAG = "PlaylistLoader";
    /**
     * One key="value" pair of an #EXTINF line, e.g. tvg-name="News HD" gives tvg-name → News HD. A
     * value cannot hold a double quote.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)=\"([^\"]*)\"");

    private PlaylistLoader() {
    }

    /**
     * Loads the playlist when the stores are empty (first start, or after Home cleared them). The
     * fetch and the parse run on their own thread; the caller waits for them, so its lists are
     * built from the loaded stores.
     */
    public static synchronized void load() {
        // A non-empty map means an earlier load filled the stores. Being synchronized keeps two
        // callers from fetching at once.
        if (!Channel.channelMap.isEmpty()) {
            return;
        }
        try {
            FutureTask<Void> task = new FutureTask<>(() -> {
                HttpURLConnection connection = (HttpURLConnection) new URL(AppConstants.baseUrl + "/get.php?username="
                        + URLEncoder.encode(AppConstants.username, "UTF-8") + "&password="
                        + URLEncoder.encode(AppConstants.password, "UTF-8") + "&type=m3u_plus&output=ts").openConnection();
                try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                    parse(in);
                } finally {
                    connection.disconnect();
                }
                return null;
            });
            // The fetch runs off the calling thread because Android refuses network access on the
            // main thread. get() still blocks the caller until the parse ends or fails.
            new Thread(task, TAG).start();
            // A failed fetch or parse arrives here as an ExecutionException.
            task.get();
        } catch (Exception e) {
            // The message would hold the account's address; the screens show empty lists.
            Log.d(TAG, "load: " + e.getClass().getSimpleName());
        }
    }

    /** Replaces the M3U stores with the entries of a playlist. */
    public static void parse(Reader playlist) throws IOException {
        // Clears and refills under the store lock, so a reader holding the same lock never sees a
        // half-loaded playlist.
        synchronized (DataStore.lock) {
            Channel.channelMap.clear();
            ChannelGroup.groupCache.clear();
            Category.categoryCache.clear();
            DataStore.channelGroups.clear();
            DataStore.categoryItems.clear();
            DataStore.genreList.clear();
            // Series genres are found by group only during this parse, unlike movie and live
            // groups, which use the static caches.
            HashMap<String, Genre> genres = new HashMap<>();
            BufferedReader in = new BufferedReader(playlist);
            // Null until an #EXTINF line is read and again after its address line. An address with
            // no #EXTINF before it is skipped, and a second #EXTINF replaces the first one's
            // attributes.
            HashMap<String, String> attributes = null;
            String title = "";
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                // Lines are trimmed first, so leading spaces do not hide a tag.
                if (line.startsWith("#EXTINF")) {
                    attributes = new HashMap<>();
                    Matcher m = ATTRIBUTE.matcher(line);
                    // end is where the last attribute closes. With no attributes it is 0, so for
                    // "#EXTINF:-1,News" the title is "News".
                    int end = 0;
                    while (m.find()) {
                        attributes.put(m.group(1), m.group(2));
                        end = m.end();
                    }
                    // The title follows the first comma after the attributes.
                    title = line.substring(line.indexOf(',', end) + 1).trim();
                } else if (attributes != null && !line.isEmpty() && !line.startsWith("#")) {
                    Channel channel = new Channel();
                    String name = attributes.get("tvg-name");
                    // tvg-name wins; a missing or empty one falls back to the title.
                    channel.name = name == null || name.isEmpty() ? title : name;
                    // The screens key an entry by its name (the playlist gives tvg-id to live
                    // channels only), as id or as name alike.
                    channel.id = channel.name;
                    channel.url = line;
                    // Entries without group-title share one unnamed group.
                    String group = attributes.containsKey("group-title") ? attributes.get("group-title") : "";
                    String path = line.replaceFirst("^\\w+://[^/]*", "");
                    if (path.contains("/movie/")) {
                        Category category = Category.categoryCache.get(group);
                        if (category == null) {
                            category = new Category();
                            category.name = group;
                            Category.categoryCache.put(group, category);
                            // Groups are added when first seen, so the lists keep the playlist's
                            // group order.
                            DataStore.categoryItems.add(category);
                        }
                        category.channels.add(channel);
                    } else if (path.contains("/series/")) {
                        Genre genre = genres.get(group);
                        if (genre == null) {
                            genre = new Genre();
                            genre.name = group;
                            genres.put(group, genre);
                            DataStore.genreList.add(genre);
                        }
                        genre.items.add(channel);
                    } else {
                        ChannelGroup channelGroup = ChannelGroup.groupCache.get(group);
                        if (channelGroup == null) {
                            channelGroup = new ChannelGroup();
                            channelGroup.name = group;
                            ChannelGroup.groupCache.put(group, channelGroup);
                            DataStore.channelGroups.add(channelGroup);
                        }
                        channelGroup.channels.add(channel);
                    }
                    // Entries with the same name replace each other here, though each one stays in
                    // its group's list.
                    Channel.channelMap.put(channel.id, channel);
                    attributes = null;
                }
            }
        }
    }
}
