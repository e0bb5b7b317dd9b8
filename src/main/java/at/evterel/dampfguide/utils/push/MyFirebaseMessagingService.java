/*
 * Handles Firebase Cloud Messaging pushes and token refreshes. The text of a data message comes
 * from "message", or from "body" as a fallback, and is shown as notification id 0 on channel "0".
 * While the app is in the foreground the tap target is an empty intent. Otherwise the tap opens
 * MainActivity and the launcher badge is set where supported. Each refreshed token is stored in
 * preferences and passed to PushTokenSender when a user is logged in.
 */
package at.evterel.dampfguide.utils.push;

import app.api.PushTokenSender;
import app.service.ChannelSupport;
import app.service.NotificationChannelFactory;
import app.session.SessionManager;
import app.ui2.MiscUtils;
import app.ui2.ThemeConstants;
import util.Logger;
import util.PrefUtils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import at.evterel.dampfguide.R;
import at.evterel.dampfguide.views.main.MainActivity;

import badge.BadgeHelper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Both branches build the same notification with the fixed id 0, so a new message replaces the
     * previous one. They differ only in what a tap opens and in the badge update.
     */
    private void showMessageNotification(String type, String message) {

        int immutablePending;

        // Android 12 and newer require an explicit mutability flag on a PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12
            immutablePending = PendingIntent.FLAG_IMMUTABLE;
        } else {
            immutablePending = PendingIntent.FLAG_ONE_SHOT;
        }

        // The foreground check alone picks the branch.
        if (MiscUtils.isAppInForeground(getApplicationContext())) {

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder notificationCompatBuilder =
                    new NotificationCompat.Builder(this, "0")
                            .setSmallIcon(R.drawable.ic_stat_samsung_logo)
                            .setContentTitle(getString(R.string.cookingnotifi))
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setSound(soundUri)
                            .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(), immutablePending));

            NotificationManager notificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);

            // Without a NotificationManager nothing is shown.
            if (notificationManager == null) {
                return;
            }

            //If on Oreo then notification required a notification channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ChannelSupport.prepare();

                NotificationChannel notificationChannel = NotificationChannelFactory.create("0",

                        getString(R.string.cookingnotifi), NotificationManager.IMPORTANCE_DEFAULT);
                // Re-registering an existing channel updates its description, so the channel shows
                // the text of the latest message.
                notificationChannel.setDescription(message);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            notificationManager.notify(0, notificationCompatBuilder.build());
        } else {

            Intent intent = new Intent(this, MainActivity.class);

            // If MainActivity is already in the task, the activities above it are finished so a
            // tap returns to it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, immutablePending);

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder notificationCompatBuilder =
                    new NotificationCompat.Builder(this, "0")
                            .setSmallIcon(R.drawable.ic_stat_samsung_logo)

                            .setContentTitle(getString(R.string.cookingnotifi))
                            .setContentText(message)

                            .setAutoCancel(true)
                            .setSound(soundUri)
                            .setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);

            // Returning here also skips the badge update below.
            if (notificationManager == null) {
                return;
            }
            //If on Oreo then notification required a notification channel.

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ChannelSupport.prepare();
                NotificationChannel notificationChannel = NotificationChannelFactory.create("0",

                        getString(R.string.cookingnotifi), NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription(message);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            notificationManager.notify(0, notificationCompatBuilder.build());

            // The count is set to 1, not incremented, so several unseen messages still show 1.
            if (BadgeHelper.isSupported(getApplicationContext())) {
                BadgeHelper.applyCount(
                        getApplicationContext(), 1);
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.d("MyFirebaseMessagingService - onMessageReceived:" + remoteMessage.toString());

        // Only data messages produce a notification; a notification payload is only logged below.
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> data = remoteMessage.getData();
            Logger.d("data:" + data.toString());
            String type = data.get("type");
            String id = data.get("id");
            String message = data.get("message");
            Logger.info("Message: " + message);
            // Falls back to "body" when "message" is missing or empty; if both are missing,
            // message stays null and the notification has no text.
            if (TextUtils.isEmpty(message)) {
                message = data.get("body");
            }
            Logger.d("type:" + type);
            showMessageNotification(type, message);
        }

        // The notification payload is logged only; no notification is built from it here.
        if (remoteMessage.getNotification() != null) {
            Logger.d("Message Notification Body: " + remoteMessage.getNotification().getBody());

        }

    }

    @Override
    public void onNewToken(String refreshedToken) {
        Logger.info("GCM Registration Token refreshed");
        // Each refreshed token goes through the same save-then-send path.
        handleRegistrationToken(refreshedToken);
    }

    private void handleRegistrationToken(String token) {
        // Saved before the login check, so the latest token is stored even when no user is logged
        // in.
        saveToken(token);
        if (SessionManager.getInstance().isLoggedIn()) {
            new PushTokenSender().sendToken(getApplicationContext(),
                    token);
        }
    }

    private void saveToken(String token) {
        // Overwrites any earlier token stored under GCM_TOKEN_KEY.
        PrefUtils.putString(getApplicationContext(),
                ThemeConstants.GCM_TOKEN_KEY, token);
    }
}
