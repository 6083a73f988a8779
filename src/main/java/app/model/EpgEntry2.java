package app.model;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;

/**
 * A programme of a channel's short EPG (get_short_epg), as the players show the current and next
 * programme.
 */
public class EpgEntry2 {
    public String title;
    public String description;
    // Start and end in the device's time, formatted as the caller asks.
    public String startTime;
    public String endTime;
    // The time column of the programme list: "start - end".
    public String time;

    /**
     * Reads one epg_listings item, formatting its times with the caller's formatter in the
     * device's zone; returns null when the item has no usable times.
     */
    public static EpgEntry2 fromJson(JSONObject json, SimpleDateFormat timeFormat) {
        try {
            // The formatter applies its own zone, the device default unless the caller set
            // another. A missing or non-numeric timestamp makes getLong throw, which returns null.
            Date start = new Date(json.getLong("start_timestamp") * 1000L);
            Date end = new Date(json.getLong("stop_timestamp") * 1000L);
            return create(json, timeFormat.format(start), timeFormat.format(end));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The same epoch-second fields as the SimpleDateFormat overload, formatted through java.time
     * in the device's zone; null when either is missing.
     */
    public static EpgEntry2 fromJson(JSONObject json, DateTimeFormatter timeFormat) {
        try {
            ZoneId zone = ZoneId.systemDefault();
            ZonedDateTime start = Instant.ofEpochSecond(json.getLong("start_timestamp")).atZone(zone);
            ZonedDateTime end = Instant.ofEpochSecond(json.getLong("stop_timestamp")).atZone(zone);
            return create(json, timeFormat.format(start), timeFormat.format(end));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads one epg_listings item whose "start" and "end" texts are in the server's zone and shows
     * them in the device's zone. The listings of get_short_epg start at the programme on air, so
     * the caller's clock and date are not needed to pick it; they are accepted because every
     * caller passes them. Returns null when the item has no usable times.
     */
    public static EpgEntry2 fromJson(JSONObject json, ZoneId serverZone, ZoneId deviceZone, Calendar calendar,
                                     DateTimeFormatter timeFormat, String currentDate, DateTimeFormatter dateFormat) {
        try {
            DateTimeFormatter serverFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            // The text must match "yyyy-MM-dd HH:mm:ss" exactly or the item is null. With
            // serverZone UTC and deviceZone UTC+2, a start of 20:00:00 shows as 22:00.
            ZonedDateTime start = LocalDateTime.parse(json.getString("start"), serverFormat).atZone(serverZone)
                    .withZoneSameInstant(deviceZone);
            ZonedDateTime end = LocalDateTime.parse(json.getString("end"), serverFormat).atZone(serverZone)
                    .withZoneSameInstant(deviceZone);
            return create(json, timeFormat.format(start), timeFormat.format(end));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Every overload ends here, so titles and descriptions are decoded the same way as in
     * EpgEntry.
     */
    static EpgEntry2 create(JSONObject json, String startTime, String endTime) {
        EpgEntry2 entry = new EpgEntry2();
        entry.title = EpgEntry.decode(json.optString("title"));
        entry.description = EpgEntry.decode(json.optString("description"));
        entry.startTime = startTime;
        entry.endTime = endTime;
        // With an HH:mm formatter this reads, for example, "20:00 - 21:30".
        entry.time = startTime + " - " + endTime;
        return entry;
    }
}
