/*
 * Two static pass-throughs to ShortcutBadger, one checking badge support and one setting the
 * count.
 */
package badge;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Number badge on the launcher icon, through ShortcutBadger (launchers without badges ignore it).
 */
public class BadgeHelper {

    public static boolean isSupported(Context context) {
        return ShortcutBadger.isBadgeCounterSupported(context);
    }

    public static void applyCount(Context context, int count) {
        // A count of 0 clears the badge.
        ShortcutBadger.applyCount(context, count);
    }
}
