/*
 * Thin wrapper around the NotificationChannel constructor.
 */
package app.service;

import android.app.NotificationChannel;

/**
 * Creates notification channels (Android 8+; callers check the SDK level).
 */
public class NotificationChannelFactory {

    /**
     * NotificationChannel exists only from API level 26, so this must not be reached on older
     * devices.
     */
    public static NotificationChannel create(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
