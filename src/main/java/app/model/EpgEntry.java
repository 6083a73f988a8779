package app.model;

import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Vector;

/**
 * A programme of a channel's full listing (get_simple_data_table), as the catch-up screen shows it.
 */
public class EpgEntry {
    // The days that have listings, as "dd MMMM yyyy" (the form the catch-up screen compares and
    // DateStringComparator sorts), in reply order.
    public static Vector<String> dayNames = new Vector<>();

    public String title;
    public String description;
    // The server's "yyyy-MM-dd HH:mm:ss" times.
    public String startTime;
    public String endTime;

    /** Reads one epg_listings item and adds its day to dayNames. */
    public static EpgEntry fromJson(JSONObject json) {
        EpgEntry entry = new EpgEntry();
        entry.title = decode(json.optString("title"));
        entry.description = decode(json.optString("description"));
        entry.startTime = json.optString("start");
        entry.endTime = json.optString("end");
        // The day is the text before the first space; a start with no space keeps its whole text.
        String day = entry.startTime.split(" ")[0];
        try {
            // Both formatters use the device's default locale, so month names, and thus the
            // dayNames texts, follow the device language.
            day = new SimpleDateFormat("dd MMMM yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(day));
        } catch (Exception e) {
            // A start the server didn't send in its usual form keeps its own day text.
        }
        // The linear contains keeps each day once, in first-seen order; nothing here clears this
        // static list, so earlier listings' days remain.
        if (!dayNames.contains(day)) {
            dayNames.add(day);
        }
        return entry;
    }

    // The reply carries titles and descriptions base64-encoded; text that is not is kept as is.
    static String decode(String value) {
        try {
            // Only a decode error falls back to the raw value; text that happens to be valid
            // base64 is decoded.
            return new String(Base64.decode(value, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return value;
        }
    }
}
