package app.ui;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Turns the portal's "added" time ("2021-03-15 12:34:56") into the day/month/year text that
 * MoviesActivity.formatDateLabel reads ("15/3/2021").
 */
public class DateFormatter {

    // Text that is not a portal date is handed back unchanged.
    public String format(String date) {
        // Only the date part is read. Parsing stops after it, so "2021-03-15 12:34:56" gives
        // "15/3/2021".
        try {
            return new SimpleDateFormat("d/M/yyyy", Locale.ENGLISH)
                    .format(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date));
        } catch (ParseException | NullPointerException e) {
            // A null date comes back as null.
            return date;
        }
    }
}
