/*
 * Formats and parses dates with a new SimpleDateFormat per call, always in the US locale and the
 * device's default time zone.
 */
package app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats and parses dates with a SimpleDateFormat pattern such as "yyyy-MM-dd HH:mm:ss".
 */
public class DateFormatter {

    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    public static String formatNow(String pattern) {
        return format(System.currentTimeMillis(), pattern);
    }

    /**
     * Returns null when value is null or does not match pattern.
     */
    public static Date parseDate(String value, String pattern) {
        if (value == null) {
            return null;
        }
        try {
            // parse reads from the start of value and ignores trailing text, and the formatter is
            // lenient, so out-of-range fields roll over; an invalid pattern throws uncaught.
            return new SimpleDateFormat(pattern, Locale.US).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }
}
