/*
 * Calls MyFirebaseMessagingService's callbacks directly. Data messages must post a notification
 * that opens the main screen, and new tokens must be kept in preferences and reach the replacement
 * server only while a user is logged in. Before each test the SessionManager singleton is wiped by
 * reflection and attached afresh, so no login from an earlier test remains. Token delivery is
 * checked by polling the server's own list of stored tokens.
 */
package at.evterel.dampfguide.utils.push;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import app.api.ApiClient;
import app.api.BackendTestBase;
import app.session.SessionManager;
import at.evterel.dampfguide.AppApplication;
import at.evterel.dampfguide.views.main.MainActivity;
import events.LoginResultEvent;
import util.PrefUtils;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Push messages (FCM data messages) and new registration tokens. */
public class MyFirebaseMessagingServiceTest extends BackendTestBase {

    private MyFirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        // Sets the private static instance to null so getInstance builds a new session, as in a
        // fresh process.
        Field field = SessionManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        SessionManager.getInstance().attach((AppApplication) RuntimeEnvironment.getApplication());
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    private static Notification shownNotification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Both notification tests read the notification posted with id 0.
        return shadowOf(manager).getNotification(0);
    }

    @Test
    public void dataMessageInBackgroundNotifiesAndOpensMain() {
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("type", "news").addData("id", "7").addData("message", "Neue Rezepte sind da").build());

        Notification notification = shownNotification();
        assertEquals("Neue Rezepte sind da", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent returns the Intent wrapped in the notification's PendingIntent.
        Intent target = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), target.getComponent().getClassName());
        assertTrue((target.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void messageFallsBackToBody() {
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("body", "Nur im Body").build());

        assertEquals("Nur im Body", shownNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void newTokenIsSentOnlyWhileLoggedIn() throws Exception {
        // nanoTime makes each token unique, so tokens the server holds from earlier runs can't
        // produce a match.
        String early = "token-before-login-" + System.nanoTime();
        // Before login the token is still saved under GCM_REG_TOKEN; the last assertion shows it
        // never reaches the server.
        service.onNewToken(early);
        assertEquals(early, PrefUtils.getString(service, "GCM_REG_TOKEN"));

        ApiClient.getInstance().login("demo@mail.example", "secret1");
        assertEquals("0", await(LoginResultEvent.class).status);
        String token = "token-after-login-" + System.nanoTime();
        service.onNewToken(token);
        assertEquals(token, PrefUtils.getString(service, "GCM_REG_TOKEN"));

        // Polls for up to 10 s, idling the main looper every 50 ms so callbacks posted by the
        // sending request can run.
        long end = System.currentTimeMillis() + 10000;
        String stored = storedPushTokens();
        while (!stored.contains(token) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
            stored = storedPushTokens();
        }
        assertTrue(stored, stored.contains(token));
        // The token from before login must not be on the server, neither sent then nor later with
        // the login.
        assertFalse(stored, stored.contains(early));
    }

    /** The tokens the server holds for the logged-in user (GET v1/users/push-token). */
    private static String storedPushTokens() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + "v1/users/push-token").openConnection();
        // The session's bearer token makes the server answer with this user's tokens only.
        c.setRequestProperty("Authorization", "Bearer " + SessionManager.getInstance().getToken());
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The raw response body is returned, and the callers use contains on that text.
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
