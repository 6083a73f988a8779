package app.model;

import org.json.JSONObject;

/**
 * A live stream of the content server (get_live_streams) as the TV screens list and store it.
 */
public class Channel2 {
    public int number;
    public String name;
    public String streamId;
    public String streamIcon;
    public String categoryId;
    public String archive;
    public String archiveDuration;
    // The current programme's title and progress (percent), filled by the EPG callbacks.
    public String currentEpg = "";
    public int progress;
    // Position in the server's list, the default channel order.
    public int sortOrder;

    public Channel2(String num, String name, String streamId, String streamIcon, String categoryId, String archive,
                    String archiveDuration, String curProgram, String curProgramProgress, String listPosition) {
        // Text that does not parse becomes 0, so an empty num, progress or position reads as 0.
        this.number = toInt(num);
        this.name = name;
        this.streamId = streamId;
        // A null icon or programme becomes empty text, so readers of these fields never meet null.
        this.streamIcon = streamIcon == null ? "" : streamIcon;
        this.categoryId = categoryId;
        this.archive = archive;
        this.archiveDuration = archiveDuration;
        this.currentEpg = curProgram == null ? "" : curProgram;
        this.progress = toInt(curProgramProgress);
        this.sortOrder = toInt(listPosition);
    }

    /**
     * Reads one get_live_streams item. The caller keeps no reference: the channel is appended to
     * its category's channelItems, found in Category2.labelCache by category_id, and is dropped
     * when that category was not loaded.
     */
    public static Channel2 fromJson(JSONObject json, int position) {
        // The programme fields start empty for the EPG callbacks to fill. The archive fields
        // default to "0" when missing.
        Channel2 channel = new Channel2(json.optString("num"), json.optString("name"), json.optString("stream_id"),
                json.optString("stream_icon"), json.optString("category_id"), json.optString("tv_archive", "0"),
                json.optString("tv_archive_duration", "0"), "", "", String.valueOf(position));
        Category2 category = Category2.labelCache.get(channel.categoryId);
        if (category != null) {
            category.channelItems.add(channel);
        }
        return channel;
    }

    /**
     * Surrounding spaces are allowed, e.g. " 12 " gives 12. Null, empty, non-numeric or
     * out-of-range text gives 0.
     */
    static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
