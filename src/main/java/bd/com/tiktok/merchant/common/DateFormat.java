/*
 * Parses server timestamps in yyyy-MM-dd HH:mm:ss form and renders them as relative text measured
 * from the current time, using the device's default time zone.
 */
package bd.com.tiktok.merchant.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormat {
    public static Date getDate(String timestamp) {
        SimpleDateFormat dfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date;
        try {
            date = dfDate.parse(timestamp);
        } catch (ParseException e) {
            // An unparseable timestamp falls back to now, so formatTime reports 0 minutes ago.
            date = new Date();
        }

        return date;
    }

    public static String formatTime(String timestamp) {
        Date currentDate = new Date();

        Date date = getDate(timestamp);
        long dfMinutes = (currentDate.getTime() - date.getTime()) / (60 * 1000);

        String time_text;
        if (dfMinutes <= 60) {
            time_text = dfMinutes + " minutes ago";
        } else if (dfMinutes <= 1440) {
            // Integer division truncates, so 90 minutes shows as 1 hours ago.
            long dfHours = dfMinutes / 60;
            time_text = dfHours + " hours ago";
        } else if (dfMinutes <= 2880) {
            time_text = "Yesterday";
        } else if (dfMinutes <= 4320) {
            // 2881 to 4320 minutes gives 2 or 3 days ago.
            long dfDays = dfMinutes / 1440;
            time_text = dfDays + " days ago";
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM");
            time_text = dateFormat.format(getDate(timestamp));
        }

        return time_text;
    }
}
