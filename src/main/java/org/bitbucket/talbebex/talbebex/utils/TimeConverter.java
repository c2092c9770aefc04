/*
 * Static helpers that parse server timestamps, format dates, times and durations for display, and
 * compare dates by calendar day. parseDateTime reads text as Berlin local time. The formatting and
 * comparison methods use the device's default time zone and locale, so a parsed Date may show a
 * different clock time on a device set elsewhere. classifyDate compares against formatDate output,
 * so its input must use that same pattern and locale.
 */
package org.bitbucket.talbebex.talbebex.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.bitbucket.talbebex.talbebex.R;

public class TimeConverter {

    private static final String TAG = "tv";

    /**
     * Labels returned by classifyDate; OTHER covers every string that matches none of the three
     * nearby days.
     */
    public enum Dates {
        YESTERDAY,
        TODAY,
        TOMORROW,
        OTHER
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" as Europe/Berlin wall time into an absolute Date. On a
     * ParseException it prints the trace and returns null, so callers must handle null.
     */
    public static Date parseDateTime(String time) {
        Date date = null;

        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            TimeZone zone = TimeZone.getTimeZone("Europe/Berlin");
            format.setTimeZone(zone);
            date = format.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Hour and minute in the device time zone, each padded by padTwoDigits, so 9:05 gives "09:05";
     * null gives an empty string.
     */
    public static String formatTime(Date date) {
        if (date == null) return "";
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return padTwoDigits(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + padTwoDigits(calendar.get(Calendar.MINUTE));
    }

    public static String formatDate(Date date) {
        if (date == null) return "";
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Day without padding, full month name in the device locale, then the year; classifyDate
        // compares against exactly this text.
        SimpleDateFormat format = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());
        return format.format(date);
    }

    public static Date currentDate() {
        Calendar calendar = Calendar.getInstance();
        return calendar.getTime();
    }

    /**
     * Same day means equal YEAR and DAY_OF_YEAR in the device time zone, so the check follows
     * calendar days, not a 24-hour window.
     */
    public static boolean isToday(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        Calendar today = Calendar.getInstance();
        today.setTime(currentDate());

        if (calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
                calendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
            return true;
        }

        return false;
    }

    public static boolean isSameDay(Date date1, Date date2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(date1);

        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(date2);

        if (calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
                calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR)) {
            return true;
        }

        return false;
    }

    /**
     * True when secondDate is at least 86,400,000 ms (24 hours) after firstDate. With firstDate 0,
     * a secondDate of 86,400,000 gives 0 <= 0, true; one millisecond less gives false.
     */
    public static boolean isOlderThanDay(Date firstDate, Date secondDate) {
        return (firstDate.getTime() + 1000 * 60 * 60 * 24) - secondDate.getTime() <= 0;
    }

    public static boolean isOlderThanDay(long firstDate, long secondDate) {
        return (firstDate + 1000 * 60 * 60 * 24) - secondDate <= 0;
    }

    /**
     * Builds now, now plus one day and now minus one day with Calendar, formats each with
     * formatDate, and returns the label of the first string that equals dateString.
     */
    public static Dates classifyDate(String dateString) {
        Date todayStart = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 1);

        Date tomorrowStart = calendar.getTime();

        calendar.add(Calendar.DATE, -2);

        Date yesterdayStart = calendar.getTime();

        if (formatDate(todayStart).equals(dateString)) {
            return Dates.TODAY;
        } else if (formatDate(tomorrowStart).equals(dateString)) {
            return Dates.TOMORROW;
        } else if (formatDate(yesterdayStart).equals(dateString)) {
            return Dates.YESTERDAY;
        } else {
            return Dates.OTHER;
        }
    }

    /**
     * Prefixes a zero only below ten: 7 gives "07", 12 gives "12".
     */
    private static String padTwoDigits(long num) {
        return (num < 10) ? "0" + String.valueOf(num) : String.valueOf(num);
    }

    /**
     * Splits end minus start into days, hours, minutes and seconds by repeated division and
     * remainder. Only hours and minutes are put into the text, each with a singular or plural
     * string resource, and a zero count gives an empty part. For example, 5,400,000 ms gives 1
     * hour and 30 minutes. If either Date is null the result is an empty string.
     */
    public static String formatDuration(Context context, Date start, Date end) {
        if (start != null && end != null) {
            String stringHours = null;
            String stringMinutes = null;

            long diff = end.getTime() - start.getTime();
            long days = diff / (24 * 60 * 60 * 1000);
            diff = diff % (24 * 60 * 60 * 1000);
            long hours = diff / (60 * 60 * 1000);
            diff = diff % (60 * 60 * 1000);
            long minutes = diff / (60 * 1000);
            diff = diff % (60 * 1000);
            long seconds = diff / 1000;

            switch ((int) hours) {
                case 0:
                    stringHours = "";
                    break;
                case 1:
                    stringHours = hours + " " + context.getString(R.string.live_stream_hour);
                    break;
                default:
                    stringHours = hours + " " + context.getString(R.string.live_stream_hours);
                    break;
            }

            switch ((int) minutes) {
                case 0:
                    stringMinutes = "";
                    break;
                case 1:
                    stringMinutes = minutes + " " + context.getString(R.string.live_stream_minute);
                    break;
                default:
                    stringMinutes = minutes + " " + context.getString(R.string.live_stream_minutes);
                    break;
            }
            return stringHours + " " + stringMinutes;
        } else {
            return "";
        }
    }

    /**
     * Null counts as not in the future; otherwise the date is compared against the system clock in
     * milliseconds.
     */
    public static boolean isInFuture(Date date) {
        if (date == null) return false;

        long currentInMillis = System.currentTimeMillis();

        return date.getTime() > currentInMillis;
    }

    /**
     * Parses a decimal seconds count and truncates it to whole minutes, so "125" gives "2";
     * non-numeric text throws NumberFormatException.
     */
    public static String secondsToMinutes(String seconds) {
        long sec = Long.parseLong(seconds);

        long minutes = TimeUnit.SECONDS.toMinutes(sec);
        return String.valueOf(minutes);
    }
}
