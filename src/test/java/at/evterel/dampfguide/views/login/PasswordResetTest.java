/*
 * Tests the two forgotten-password dialogs against a stub server that this class starts itself on
 * port 18080, with the server's output going to a temporary log. The first dialog asks for a code,
 * and the server writes the code to its log instead of mailing it. The second dialog takes the
 * code from lastCode with a new password, after which a login with that password must work. The
 * server is reset before each test and stopped after the class.
 */
package at.evterel.dampfguide.views.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.api.BackendTestBase;
import app.session.SessionManager;
import at.evterel.dampfguide.R;
import events.LoginResultEvent;
import events.RequestPasswordResetCodeResult;
import events.ResetPasswordResult;

import com.facebook.internal.FacebookInitProvider;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The two forgotten-password dialogs of the login screen. The server mails no code: it prints it on
 * stderr, so this class runs its own server and reads the code from its log.
 */
public class PasswordResetTest extends BackendTestBase {

    /**
     * Shared by all tests of the class: the server process is started once, and the log gathers
     * its stdout and stderr.
     */
    private static Process server;
    private static File log;
    private LoginRegisterActivity activity;

    // hides the base's server start: this one keeps the server's stderr
    @BeforeClass
    public static void startServer() throws Exception {
        // Fails early when something already listens on 18080, since the tests would reach that
        // server and not the one whose log they read.
        assertFalse("needs port 18080 to itself", portTaken());
        log = File.createTempFile("server", ".log");
        // stdout and stderr are merged into the temporary log, so both the start message and the
        // reset codes land in one file.
        server = new ProcessBuilder("python3", "stubs/server/server.py", "--port", "18080", "--quiet")
                .directory(new File(System.getProperty("user.dir")))
                .redirectErrorStream(true).redirectOutput(log).start();
        // Polls the log every 100 ms for up to 15 seconds; a dead process or a timeout fails the
        // class and shows the log so far.
        long end = System.currentTimeMillis() + 15000;
        while (!new String(Files.readAllBytes(log.toPath())).contains("listening on")) {
            if (!server.isAlive() || System.currentTimeMillis() > end) {
                fail("stub server did not start on port 18080: " + new String(Files.readAllBytes(log.toPath())));
            }
            Thread.sleep(100);
        }
    }

    /**
     * A plain socket connect to the port: true if something accepts it, false if the connection
     * fails.
     */
    private static boolean portTaken() {
        try (java.net.Socket socket = new java.net.Socket("127.0.0.1", 18080)) {
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // startServer may have failed before starting a process, so there may be nothing to stop.
        if (server == null) {
            return;
        }
        // Waits for the process to end before the log is deleted, so the server no longer writes
        // to it.
        server.destroy();
        server.waitFor();
        server = null;
        log.delete();
    }

    @Before
    public void openLoginScreen() throws Exception {
        // Resetting the server data before each test leaves the demo password as it was, since the
        // first test changes it.
        HttpURLConnection reset = (HttpURLConnection) new URL(SERVER + "__reset").openConnection();
        reset.setRequestMethod("POST");
        assertEquals(200, reset.getResponseCode());
        // The Facebook init provider is set up before the login screen is built, as on a device at
        // process start.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "at.evterel.dampfguide.FacebookInitProvider");
        SessionManager.getInstance().logout();
        activity = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
    }

    private static String lastCode() throws Exception {
        // Reads the whole log and keeps the last match, because every code request adds a line and
        // only the newest code is valid.
        Matcher m = Pattern.compile("password reset code for demo@mail.example: (\\w+)")
                .matcher(new String(Files.readAllBytes(log.toPath())));
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        assertNotNull("no code in the server log", code);
        return code;
    }

    private AlertDialog requestCode() throws Exception {
        ((EditText) activity.findViewById(R.id.et_login_email)).setText("demo@mail.example");
        LoginFragmentTest.tap(activity.findViewById(R.id.tv_login_forgot_password));
        shadowOf(Looper.getMainLooper()).idle(); // the dialog's show listener sets its button up
        Dialog first = ShadowDialog.getLatestDialog();
        assertEquals("demo@mail.example", ((EditText) first.findViewById(R.id.inp_fp_email)).getText().toString());
        ((AlertDialog) first).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The first dialog takes the email already typed on the login screen, and its confirm
        // button requests a code and waits for status "0".
        assertEquals("0", await(RequestPasswordResetCodeResult.class).status);

        shadowOf(Looper.getMainLooper()).idle();
        // After the answer a second dialog must be showing, different from the first, and it
        // carries the same email over.
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(second != first && second.isShowing());
        assertEquals("demo@mail.example", ((EditText) second.findViewById(R.id.inp_rp_email)).getText().toString());
        return second;
    }

    private static void fill(AlertDialog dialog, String code, String password, String repeat) {
        ((EditText) dialog.findViewById(R.id.inp_rp_code)).setText(code);
        ((EditText) dialog.findViewById(R.id.inp_rp_password)).setText(password);
        ((EditText) dialog.findViewById(R.id.inp_rp_password_repeat)).setText(repeat);
        // Fills code, password and repeat, then presses confirm; the caller checks the toast or
        // the result event.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void resetWithCodeThenLogInWithNewPassword() throws Exception {
        AlertDialog dialog = requestCode();
        fill(dialog, lastCode(), "neues99", "neues99");
        assertEquals("0", await(ResetPasswordResult.class).status);
        assertEquals(activity.getString(R.string.acc_dia_pw_success), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.et_login_password)).setText("neues99");
        LoginFragmentTest.tap(activity.findViewById(R.id.tv_login_btn_log_in));
        assertEquals("0", await(LoginResultEvent.class).status);
        assertTrue(SessionManager.getInstance().isLoggedIn());
    }

    @Test
    public void shortCodeAndWrongCodeAreRejected() throws Exception {
        AlertDialog dialog = requestCode();
        // "ABC12" has five characters and is rejected locally with err_reg_code, and the dialog
        // stays open for a new try.
        fill(dialog, "ABC12", "neues99", "neues99");
        assertEquals(activity.getString(R.string.err_reg_code), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // "ZZZZZZ" passes the local check, so the server sees it; its non-zero status and its
        // message in the toast show that it was rejected there.
        fill(dialog, "ZZZZZZ", "neues99", "neues99");
        ResetPasswordResult result = await(ResetPasswordResult.class);
        assertFalse("0".equals(result.status));
        assertEquals("Der Code ist falsch oder abgelaufen", ShadowToast.getTextOfLatestToast());
    }
}
