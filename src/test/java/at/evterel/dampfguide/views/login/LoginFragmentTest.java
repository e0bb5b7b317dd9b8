/*
 * Tests the login screen against the stub server: email login, server and local error messages,
 * Facebook login, and registration with and without an avatar. Every test starts logged out with a
 * freshly set up LoginRegisterActivity. Taps go through tap, which clears the double-tap clock,
 * and server answers are waited for as events. Registration uses a new email each run, because
 * this class does not reset the server.
 */
package at.evterel.dampfguide.views.login;

import static at.evterel.dampfguide.views.recipes.RecipeDetailsActivityTest.addGallery;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import app.api.BackendTestBase;
import app.register.RegisterFragment;
import app.session.SessionManager;
import at.evterel.dampfguide.R;
import events.LoginResultEvent;
import events.RegisterEvent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.FacebookInitProvider;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginClient;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Email and Facebook login and registration on the login screen (LoginRegisterActivity). */
public class LoginFragmentTest extends BackendTestBase {

    /**
     * Built anew before every test, so the isFinishing checks belong to that test alone.
     */
    private LoginRegisterActivity activity;

    @Before
    public void openLoginScreen() {
        // on a device the SDK's init provider from the manifest runs at process start
        Robolectric.setupContentProvider(FacebookInitProvider.class, "at.evterel.dampfguide.FacebookInitProvider");
        SessionManager.getInstance().logout();
        // The login screen is built after the provider has run and the session is cleared, so it
        // starts on the login form.
        activity = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
    }

    /** A tap as the user makes it: the double-tap guard (a static clock) is not in the way. */
    static void tap(android.view.View view) throws Exception {
        java.lang.reflect.Field last = util.ClickGuard.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        view.performClick();
    }

    /**
     * Sets the text of an EditText on the login screen or on the register fragment shown in it.
     */
    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Fills both login fields and taps the login button; local checks or the login request follow
     * from the tap.
     */
    private void logIn(String email, String password) throws Exception {
        type(R.id.et_login_email, email);
        type(R.id.et_login_password, password);
        tap(activity.findViewById(R.id.tv_login_btn_log_in));
    }

    @Test
    public void demoUserLogsInAndScreenCloses() throws Exception {
        logIn("demo@mail.example", "secret1");
        assertEquals("0", await(LoginResultEvent.class).status);

        assertTrue(SessionManager.getInstance().isLoggedIn());
        assertEquals("Demo", SessionManager.getInstance().getName());
        assertEquals("demo@mail.example", SessionManager.getInstance().getEmail());
        // On success the session holds the server's name and email, and the screen finishes
        // itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        logIn("demo@mail.example", "secret2");
        await(LoginResultEvent.class);

        // On a wrong password the toast shows the server's message text, and the screen stays open
        // and logged out.
        assertEquals("E-Mail-Adresse oder Passwort ist falsch", ShadowToast.getTextOfLatestToast());
        assertFalse(SessionManager.getInstance().isLoggedIn());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void badEmailAndShortPasswordAreRejected() throws Exception {
        // No result event is awaited here: the address without "@" and the five-character password
        // are rejected locally, each with its own toast.
        logIn("demo.mail.example", "secret1");
        assertEquals(activity.getString(R.string.err_reg_email), ShadowToast.getTextOfLatestToast());

        logIn("demo@mail.example", "abc12");
        assertEquals(activity.getString(R.string.err_reg_password), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void facebookTokenLogsInThroughServer() throws Exception {
        // what Facebook's login activity hands back; the SDK passes its token to the screen's callback
        Set<String> permissions = new HashSet<>(Arrays.asList("public_profile", "email"));
        // The request and the successful result are built the way Facebook's login activity
        // returns them, with the app id the SDK was started with.
        LoginClient.Request request = new LoginClient.Request(LoginBehavior.NATIVE_WITH_FALLBACK, permissions,
                DefaultAudience.FRIENDS, "rerequest", FacebookSdk.getApplicationId(), "auth-id");
        AccessToken token = new AccessToken("fb-token-login", FacebookSdk.getApplicationId(), "fb-user", permissions,
                null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result",
                new LoginClient.Result(request, LoginClient.Result.Code.SUCCESS, token, null, null));
        // The result is delivered under the SDK's login request code; the screen's Facebook
        // callback then sends the token to the server.
        activity.onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), Activity.RESULT_OK, data);

        LoginResultEvent event = await(LoginResultEvent.class);
        assertEquals("0", event.status);
        // loginType 1 is what the event carries for this Facebook login, and the server's name for
        // the account starts with "Facebook-Nutzer".
        assertEquals(1, event.loginType);
        assertTrue(SessionManager.getInstance().isLoggedIn());
        assertTrue(SessionManager.getInstance().getName(), SessionManager.getInstance().getName().startsWith("Facebook-Nutzer"));
        assertTrue(activity.isFinishing());
    }

    /**
     * Opens the register fragment from the login link, checks that it is in the container, then
     * fills all four fields and submits.
     */
    private void openRegister(String name, String email, String password, String repeat) throws Exception {
        tap(activity.findViewById(R.id.tv_login_link_register));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof RegisterFragment);
        type(R.id.reg_name_input, name);
        type(R.id.reg_email_input, email);
        type(R.id.reg_password_input, password);
        type(R.id.reg_password2_input, repeat);
        tap(activity.findViewById(R.id.reg_btn_register));
    }

    @Test
    public void registerNewUser() throws Exception {
        // nanoTime gives an address not used before, so a run against a server that keeps accounts
        // does not fail as a duplicate.
        String email = "neu" + System.nanoTime() + "@mail.example";
        openRegister("Neue Köchin", email, "geheim7", "geheim7");
        assertEquals("0", await(RegisterEvent.class).status);

        assertTrue(SessionManager.getInstance().isLoggedIn());
        assertEquals("Neue Köchin", SessionManager.getInstance().getName());
        assertEquals(email, SessionManager.getInstance().getEmail());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void registerWithAvatarFromGallery() throws Exception {
        addGallery(activity);
        // Writes a real 8x8 PNG into the cache directory as the photo the user picks.
        File photo = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        tap(activity.findViewById(R.id.tv_login_link_register));
        shadowOf(Looper.getMainLooper()).idle();
        tap(activity.findViewById(R.id.reg_user_picture));
        // The avatar tap must start an ACTION_PICK for a result.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, started.getAction());
        // Delivers the photo's file Uri as the result of the pick, with the request code the pick
        // was started under, before the form is filled.
        activity.onActivityResult(6734, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        String email = "bild" + System.nanoTime() + "@mail.example";
        type(R.id.reg_name_input, "Mit Bild");
        type(R.id.reg_email_input, email);
        type(R.id.reg_password_input, "geheim7");
        type(R.id.reg_password2_input, "geheim7");
        tap(activity.findViewById(R.id.reg_btn_register));
        assertEquals("0", await(RegisterEvent.class).status);

        // the server stored the uploaded avatar and names its address
        assertTrue(SessionManager.getInstance().getImage(), SessionManager.getInstance().getImage().contains("/img/up"));
    }

    @Test
    public void registerRejectsMismatchedRepeat() throws Exception {
        openRegister("Neue Köchin", "neu@mail.example", "geheim7", "geheim8");

        // The differing repeat is rejected locally with a toast, with no event awaited, and no
        // session starts.
        assertEquals(activity.getString(R.string.reg_error_pw_match), ShadowToast.getTextOfLatestToast());
        assertFalse(SessionManager.getInstance().isLoggedIn());
    }
}
