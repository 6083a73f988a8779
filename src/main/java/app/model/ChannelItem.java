package app.model;

import org.json.JSONObject;

import java.util.HashMap;

import app.ui.DataStore;

/**
 * A live stream of the content server (get_live_streams) as the phone screens list it.
 */
public class ChannelItem {
    // Every stream read, by name: favourite and history keys hold the channel name.
    public static HashMap<String, ChannelItem> channelsByName = new HashMap<>();

    public String name;
    public String number;
    public String streamId;
    public String logoUrl;
    public String archive;
    // The current programme's title and progress (percent), filled by the EPG callbacks.
    public String epgLabel = "";
    public int progress;

    /**
     * Reads one get_live_streams item. The caller keeps no reference, so the stream registers
     * itself: by name, in the list of all streams and in its category's channels.
     */
    public static ChannelItem fromJson(JSONObject json) {
        ChannelItem item = new ChannelItem();
        item.name = json.optString("name");
        item.number = json.optString("num");
        item.streamId = json.optString("stream_id");
        item.logoUrl = json.optString("stream_icon");
        item.archive = json.optString("tv_archive", "0");
        // Names are the key, so of two streams with one name only the later is found by name,
        // while both stay in liveItems.
        channelsByName.put(item.name, item);
        DataStore.liveItems.add(item);
        // A stream whose category was not read first is still listed in liveItems but in no
        // category.
        ChannelCategory category = ChannelCategory.categoryCache.get(json.optString("category_id"));
        if (category != null) {
            category.channels.add(item);
        }
        return item;
    }
}
