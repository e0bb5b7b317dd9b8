/*
 * Finds the activity class from the package's launcher intent and builds it through setup. It then
 * advances the main looper in small steps while also sleeping in real time, so both posted delays
 * and the replacement server's network answers arrive. Finally it walks the view trees recursively
 * and prints what is visible.
 */
package at.evterel.dampfguide;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.api.BackendTestBase;

/**
 * The start command (README, "Start"): `mvn -q test -Dtest=StartApp`. Surefire runs this class
 * only when named (its name matches none of the default test patterns). It starts the replacement
 * server (BackendTestBase), launches the app from its launcher intent under Robolectric, lets the
 * splash finish, and prints the texts the home screen shows, the drawer's entries and a dialog
 * that is open.
 */
@Config(qualifiers = "w411dp-h1200dp")
public class StartApp extends BackendTestBase {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Whatever activity the manifest marks as launcher is loaded by name; asSubclass throws if
        // that class is not an Activity.
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity home = Robolectric.buildActivity(type, launcher).setup().get();
        run(5);     // the 3 s splash and the server's answers

        // Taken before the drawer opens: the newest dialog any code has created, which may already
        // be closed, hence the isShowing check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("Home screen:");
        print(home.findViewById(R.id.mainMenuLayout));
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView());
            dialog.dismiss();
        }
        ((DrawerLayout) home.findViewById(R.id.mainMenuLayout)).openDrawer(Gravity.END, false);
        run(1);
        System.out.println("Drawer:");
        print(home.findViewById(R.id.mainMenu));
    }

    /** Runs the main looper for this many seconds of clock and real time. */
    private static void run(int seconds) throws InterruptedException {
        // Ten 100 ms steps per second: run(5) makes 50 steps, 5 s of looper clock and about 5 s of
        // wall time.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Idling only moves the looper's clock; the real sleep gives the network threads time
            // to deliver the server's answers.
            Thread.sleep(100);
        }
    }

    /** The shown, non-empty texts below this view, in layout order. */
    private static void print(View view) {
        // isShown is false if this view or any ancestor is hidden, so a hidden subtree is skipped
        // entirely.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
