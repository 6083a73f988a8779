package app.util;

import java.util.Locale;

/**
 * Converts between player positions in milliseconds, the 0-100 progress of the seek bars, and the
 * clock text shown beside them.
 */
public class ProgressCalculator {

    // "1:02:05" from an hour on, "2:05" below it.
    public String formatTime(long millis) {
        // Partial seconds are dropped. For example 3725999 ms shows "1:02:05".
        long totalSeconds = millis / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    // Whole seconds only, as the bars show; an unknown or zero total gives 0.
    public int progressPercent(long current, long total) {
        long totalSeconds = total / 1000;
        if (totalSeconds <= 0) {
            return 0;
        }
        // For example 30 s played of 120 s gives 25.
        return (int) ((current / 1000) * 100 / totalSeconds);
    }

    // The position in milliseconds that a bar value of 0-100 stands for.
    public int toPosition(int percent, long total) {
        long totalSeconds = total / 1000;
        // This divides before multiplying by 1000, so the result lands on a whole second. For
        // example 50 of 125 s gives 62000, not 62500.
        return (int) (percent * totalSeconds / 100 * 1000);
    }
}
