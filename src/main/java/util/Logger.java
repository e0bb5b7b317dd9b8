/*
 * Gates all output on one static flag; every method ends in Log.d or Log.i under one tag.
 */
package util;

import android.util.Log;

/**
 * Static debug log. It writes nothing until enable() is called; AppApplication enables it in debug
 * builds and disables it otherwise.
 */
public class Logger {

    private static final String TAG = "Dampfguide";

    // logcat cuts a line at about 4 KB
    private static final int MAX_LINE = 4000;

    /**
     * Static, so one call to enable() covers the whole process.
     */
    private static boolean enabled = false;

    public static void enable() {
        enabled = true;
    }

    public static void disable() {
        enabled = false;
    }

    public static void d(String message) {
        if (enabled) {
            Log.d(TAG, message);
        }
    }

    public static void debug(String message) {
        d(message);
    }

    public static void info(String message) {
        if (enabled) {
            Log.i(TAG, message);
        }
    }

    /**
     * Label and value are joined with no separator, so the label must carry its own.
     */
    public static void info(String label, String value) {
        info(label + value);
    }

    /**
     * Logs at debug level, unlike info(label, value).
     */
    public static void logValue(String label, String value) {
        d(label + value);
    }

    /**
     * With split, a message longer than one logcat line (a whole server response) is written in
     * several lines instead of being cut.
     */
    public static void logMessage(String message, boolean split) {
        // Without split, the message goes out whole even if logcat cuts it.
        if (!split || message.length() <= MAX_LINE) {
            d(message);
            return;
        }
        // Chunks of MAX_LINE characters: a 9000-character message becomes lines of 4000, 4000 and
        // 1000.
        for (int i = 0; i < message.length(); i += MAX_LINE) {
            d(message.substring(i, Math.min(message.length(), i + MAX_LINE)));
        }
    }
}
