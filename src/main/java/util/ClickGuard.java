/*
 * Static helpers: a double-tap guard whose many-named checks all share one timestamp, plus hiding
 * the keyboard and reading the device language.
 */
package util;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.os.ConfigurationCompat;

/**
 * Guards against double taps: a click that follows the last accepted one within the interval is
 * reported as blocked, so its handler returns. The check has several names; all share one clock.
 */
public class ClickGuard {

    /**
     * Default interval in milliseconds, compared with differences of elapsedRealtime.
     */
    private static final long MIN_CLICK_INTERVAL = 500L;

    // elapsedRealtime of the last accepted click; 0 = none yet
    private static long lastClickTime = 0;

    /**
     * True when the last accepted click was less than interval ms ago. Otherwise this click is
     * accepted and the clock restarts from it.
     */
    public static synchronized boolean isRapidClick(long interval) {
        // elapsedRealtime counts from boot and ignores wall-clock changes, so a clock adjustment
        // cannot open or close the window.
        long now = SystemClock.elapsedRealtime();
        // The first call always passes. A blocked click does not restart the clock: after a click
        // accepted at 1000, a tap at 1300 is blocked (300 < 500) and one at 1600 is accepted.
        if (lastClickTime != 0 && now - lastClickTime < interval) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static boolean isRapidClick() {
        return isRapidClick(MIN_CLICK_INTERVAL);
    }

    /**
     * Passing here restarts the same clock that the 500 ms checks use.
     */
    public static boolean isThrottled(long interval) {
        return isRapidClick(interval);
    }

    public static boolean isBlocked() {
        return isRapidClick(MIN_CLICK_INTERVAL);
    }

    public static boolean isClickBlocked() {
        return isRapidClick(MIN_CLICK_INTERVAL);
    }

    public static boolean isDoubleClick() {
        return isRapidClick(MIN_CLICK_INTERVAL);
    }

    public static boolean isFastClick() {
        return isRapidClick(MIN_CLICK_INTERVAL);
    }

    public static boolean isFastDoubleClick() {
        return isRapidClick(MIN_CLICK_INTERVAL);
    }

    public static boolean isTooFast() {
        return isRapidClick(MIN_CLICK_INTERVAL);
    }

    public static boolean isDebounced() {
        return isRapidClick(MIN_CLICK_INTERVAL);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when the input method service is unavailable.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Language code of the device's first locale, e.g. "de".
     */
    public static String getLanguage(Context context) {
        // Takes the first entry of the device's locale priority list.
        return ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0).getLanguage();
    }
}
