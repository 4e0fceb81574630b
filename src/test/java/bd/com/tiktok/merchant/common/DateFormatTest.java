/*
 * Checks DateFormat.formatTime, which turns a yyyy-MM-dd HH:mm:ss timestamp into text relative to
 * now. Every expectation is built from the current clock, so the checks do not depend on the day
 * they run.
 */
package bd.com.tiktok.merchant.common;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class DateFormatTest {

    private static String minutesAgo(long minutes) {
        // Formats a moment that many minutes before now in the layout formatTime reads; minutes is
        // a long, so the product is computed in long.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - minutes * 60000));
    }

    @Test
    public void formatsTheTimeSinceATimestamp() {
        assertEquals("30 minutes ago", DateFormat.formatTime(minutesAgo(30)));
        // 150 minutes is two and a half hours and must read as 2 hours.
        assertEquals("2 hours ago", DateFormat.formatTime(minutesAgo(150)));
        // 2000 minutes, about 33 hours, reads as Yesterday; 3000 minutes is 50 hours, or two days;
        // 5000 minutes, about three and a half days, falls back to day and month.
        assertEquals("Yesterday", DateFormat.formatTime(minutesAgo(2000)));
        assertEquals("2 days ago", DateFormat.formatTime(minutesAgo(3000)));
        assertEquals(new SimpleDateFormat("d MMM").format(new Date(System.currentTimeMillis() - 5000 * 60000L)),
                DateFormat.formatTime(minutesAgo(5000)));
    }

    @Test
    public void unparsableTextCountsAsNow() {
        // Text in another layout is treated as the current moment.
        assertEquals("0 minutes ago", DateFormat.formatTime("17/12/2026"));
    }
}
