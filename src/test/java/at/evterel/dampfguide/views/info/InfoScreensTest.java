/*
 * Tests the contact form, the imprint and the terms screens against the stub server. A logged-in
 * user's name and email fill the form, the live character counter is checked, and sending clears
 * the message and shows a toast. A message that is too short is rejected on the device and kept in
 * the field. Imprint and terms must show the text the server returns.
 */
package at.evterel.dampfguide.views.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.api.ApiClient;
import app.api.BackendTestBase;
import app.session.SessionManager;
import at.evterel.dampfguide.R;
import events.ContactResultEvent;
import events.ImprintResultEvent;
import events.LoginResultEvent;
import events.TosResultEvent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Contact form, imprint and terms against the replacement server. */
public class InfoScreensTest extends BackendTestBase {

    /**
     * Each test starts logged out, so the contact form is empty unless a test logs in itself.
     */
    @Before
    public void loggedOut() {
        SessionManager.getInstance().logout();
    }

    /**
     * Clears the static double-tap clock through reflection before each tap, so a quick second tap
     * in a test is not ignored.
     */
    private static void tap(View view) throws Exception {
        Field last = util.ClickGuard.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        view.performClick();
    }

    private static String text(ContactActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void contactFormIsPrefilledAndSent() throws Exception {
        ApiClient.getInstance().login("demo@mail.example", "secret1");
        assertEquals("0", await(LoginResultEvent.class).status);
        // Built after the login event, so the form can fill name and email from the session.
        ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        assertEquals("Demo", text(activity, R.id.edit_contact_name));
        assertEquals("demo@mail.example", text(activity, R.id.edit_contact_email));

        ((EditText) activity.findViewById(R.id.edit_contact_message)).setText("Bitte mehr Rezepte mit Fisch!");
        // The counter shows the message length: "Bitte mehr Rezepte mit Fisch!" has 29 characters,
        // so the counterTextCharacters string is built with "29".
        assertEquals(activity.getString(R.string.counterTextCharacters, "29"), text(activity, R.id.textv_contact_characterCounter));
        tap(activity.findViewById(R.id.btn_contact_submit));
        assertEquals("0", await(ContactResultEvent.class).status);

        assertEquals(activity.getString(R.string.contact_message_received), ShadowToast.getTextOfLatestToast());
        // A message the server accepted is cleared from the field; the name and email fields are
        // not checked.
        assertEquals("", text(activity, R.id.edit_contact_message));
    }

    @Test
    public void tooShortMessageIsRejected() throws Exception {
        ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        // Logged out, the name field starts empty, so the test fills name and email by hand.
        assertEquals("", text(activity, R.id.edit_contact_name));
        ((EditText) activity.findViewById(R.id.edit_contact_name)).setText("Gast");
        ((EditText) activity.findViewById(R.id.edit_contact_email)).setText("gast@mail.example");
        ((EditText) activity.findViewById(R.id.edit_contact_message)).setText("zu  kurz !");
        tap(activity.findViewById(R.id.btn_contact_submit));

        // "zu  kurz !" is rejected before any request, and no result event is awaited; the message
        // stays in the field so the user can edit it.
        assertEquals(activity.getString(R.string.misc_valueMessageError), ShadowToast.getTextOfLatestToast());
        assertEquals("zu  kurz !", text(activity, R.id.edit_contact_message));
    }

    @Test
    public void imprintShowsServerText() throws Exception {
        ImprintActivity activity = Robolectric.buildActivity(ImprintActivity.class).setup().get();
        assertEquals("0", await(ImprintResultEvent.class).status);

        String text = ((TextView) activity.findViewById(R.id.textv_imprint_disclaimer)).getText().toString();
        // The actual text is the assert message, so a failure shows what the server delivered;
        // only the start is compared, so the rest of the text may change.
        assertTrue(text, text.startsWith("Medieninhaber und Herausgeber:\nBeispiel Küchengeräte GmbH"));
    }

    @Test
    public void termsShowServerText() throws Exception {
        TosActivity activity = Robolectric.buildActivity(TosActivity.class).setup().get();
        assertEquals("0", await(TosResultEvent.class).status);

        String text = ((TextView) activity.findViewById(R.id.textv_tos_content)).getText().toString();
        assertTrue(text, text.startsWith("Nutzungsbedingungen\n\n1. Die App dient als Begleiter beim Dampfgaren."));
    }
}
