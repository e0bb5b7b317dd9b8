/*
 * Checks ProfileActivity against the test server. Each test logs the demo user in, by password or
 * through a provider, waits for the profile details and then taps views and fills in the dialogs
 * they open. tap clears ClickGuard's static last-tap time so every tap passes but does not idle,
 * so callers idle where the click posts work. openNameDialog takes the dialog Robolectric recorded
 * last, types the name and presses its positive button. The password test resets the server
 * afterwards, because the changed password would otherwise stay for later tests.
 */
package at.evterel.dampfguide.views.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.api.ApiClient;
import app.api.BackendTestBase;
import app.session.SessionManager;
import at.evterel.dampfguide.R;
import events.LoginResultEvent;
import events.ProfileUpdateEvent;
import events.SyncEvent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

/** The profile screen shows the signed-in user from v1/users/details, changes the name and logs out. */
public class ProfileActivityTest extends BackendTestBase {

    @Before
    public void loggedOut() {
        // Logging out first means no session from an earlier test reaches this one.
        SessionManager.getInstance().logout();
    }

    private static void tap(View view) throws Exception {
        Field last = util.ClickGuard.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        view.performClick();
    }

    private static String text(ProfileActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private ProfileActivity openProfile() throws Exception {
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Code "0" means the details request that the screen sends on start succeeded.
        assertEquals("0", await(ProfileUpdateEvent.class).code);
        return activity;
    }

    private AlertDialog openNameDialog(ProfileActivity activity, String name) throws Exception {
        tap(activity.findViewById(R.id.name));
        shadowOf(Looper.getMainLooper()).idle(); // the dialog's show listener sets its button up
        // The latest dialog Robolectric recorded is the one the tap opened, cast to the appcompat
        // AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_name)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void showsUserAndChangesName() throws Exception {
        ApiClient.getInstance().login("demo@mail.example", "secret1");
        assertEquals("0", await(LoginResultEvent.class).status);
        ProfileActivity activity = openProfile();
        assertEquals("Demo", text(activity, R.id.name));
        assertEquals("demo@mail.example", text(activity, R.id.email));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.password).getVisibility());

        openNameDialog(activity, "Demo Koch");
        // Saving posts a second ProfileUpdateEvent, after which the screen shows the new name.
        assertEquals("0", await(ProfileUpdateEvent.class).code);
        assertEquals("Demo Koch", text(activity, R.id.name));

        // the server keeps it
        SessionManager.getInstance().setName("");
        ApiClient.getInstance().refreshUser();
        assertEquals("0", await(ProfileUpdateEvent.class).code);
        assertEquals("Demo Koch", SessionManager.getInstance().getName());
    }

    @Test
    public void blankNameIsRejected() throws Exception {
        ApiClient.getInstance().login("demo@mail.example", "secret1");
        assertEquals("0", await(LoginResultEvent.class).status);
        ProfileActivity activity = openProfile();

        // A single letter between spaces is turned down with the blank-name message, and the
        // dialog stays open for another try.
        AlertDialog dialog = openNameDialog(activity, " a ");
        assertEquals(activity.getString(R.string.error_blank_name), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void passwordIsChangedWithTheRepeatedNewOne() throws Exception {
        ApiClient.getInstance().login("demo@mail.example", "secret1");
        assertEquals("0", await(LoginResultEvent.class).status);
        ProfileActivity activity = openProfile();

        tap(activity.findViewById(R.id.password));
        shadowOf(Looper.getMainLooper()).idle(); // the dialog's show listener sets its button up
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.current_password)).setText("secret1");
        ((EditText) dialog.findViewById(R.id.new_password)).setText("secret2");
        ((EditText) dialog.findViewById(R.id.confirm_password)).setText("secret2");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        try {
            // A SyncEvent with code "0" acknowledges the change, and logging in with the new
            // password shows the server took it.
            assertEquals("0", await(SyncEvent.class).code);
            ApiClient.getInstance().login("demo@mail.example", "secret2");
            assertEquals("0", await(LoginResultEvent.class).status);
        } finally {
            // The finally block POSTs to the server's reset path whether or not the asserts
            // passed, because the changed password is part of the server's state.
            HttpURLConnection reset = (HttpURLConnection) new URL(SERVER + "__reset").openConnection();
            reset.setRequestMethod("POST");
            assertEquals(200, reset.getResponseCode());
        }
    }

    @Test
    public void logoutEndsSessionAndClosesScreen() throws Exception {
        ApiClient.getInstance().login("demo@mail.example", "secret1");
        assertEquals("0", await(LoginResultEvent.class).status);
        ProfileActivity activity = openProfile();

        tap(activity.findViewById(R.id.logout));
        assertFalse(SessionManager.getInstance().isLoggedIn());
        // Logout ends the session and finishes the screen in the same tap.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void socialLoginCannotEditAccount() throws Exception {
        // A provider login gives an account whose email and password this screen hides.
        ApiClient.getInstance().loginWithProvider("facebook", "fb-token-profile");
        assertEquals("0", await(LoginResultEvent.class).status);
        ProfileActivity activity = openProfile();
        assertEquals(View.GONE, activity.findViewById(R.id.email).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.password).getVisibility());

        // The name tap must open no dialog: the latest recorded dialog is the same object as
        // before, which is null when none has been shown.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(activity.findViewById(R.id.name));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(before, ShadowDialog.getLatestDialog());
    }
}
