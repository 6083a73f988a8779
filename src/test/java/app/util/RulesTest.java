/*
 * Checks ProgressCalculator's percent, position and time text, and DateFormatter's portal date
 * text.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.ui.DateFormatter;

/** The progress and date rules the players and the portal movie screen rest on. */
public class RulesTest {
    @Test
    public void progressCountsWholeSeconds() {
        ProgressCalculator calc = new ProgressCalculator();
        // 30999 ms and 60500 ms are cut to 30 s and 60 s, which gives 50. A zero duration gives 0
        // instead of dividing by zero.
        assertEquals(50, calc.progressPercent(30_999, 60_500));
        assertEquals(0, calc.progressPercent(5_000, 0));
        // 50 percent of 60999 ms, taken as 60 whole seconds, is 30000 ms.
        assertEquals(30_000, calc.toPosition(50, 60_999));
        // 3665000 ms is 1 h 1 min 5 s. Under an hour the hour field is left out, and 125999 ms is
        // cut to 2:05.
        assertEquals("1:01:05", calc.formatTime(3_665_000));
        assertEquals("2:05", calc.formatTime(125_999));
    }

    @Test
    public void portalDatesBecomeDayMonthYear() {
        // Leading zeros of day and month are dropped, and text that does not parse is returned
        // unchanged.
        assertEquals("15/3/2021", new DateFormatter().format("2021-03-15 12:34:56"));
        assertEquals("not a date", new DateFormatter().format("not a date"));
    }
}
