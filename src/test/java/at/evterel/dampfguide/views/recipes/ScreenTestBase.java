/*
 * Gives Robolectric screen tests a shared harness on top of BackendTestBase. Every screen opened
 * through startScreen is recorded and torn down after the test. click first moves the main looper
 * clock forward one second, so no tap comes too soon after the last one. laidOut forces a
 * RecyclerView to build all its rows, and text reads a row's TextView. Before each test, a static
 * field of ClickGuard is zeroed by reflection.
 */
package at.evterel.dampfguide.views.recipes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.BackendTestBase;
import util.ClickGuard;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

/**
 * Base of the recipe, cookbook and shopping list screen tests: screens started here are stopped
 * after the test; taps are one second apart.
 */
public abstract class ScreenTestBase extends BackendTestBase {
    /**
     * JUnit makes a new instance for each test, so this list starts empty every time and holds
     * only that test's screens, in start order.
     */
    private final ArrayList<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

    @Before
    public void noEarlierTap() throws Exception {
        // a tap of an earlier test would count as too fast (the clock starts anew in each test)
        Field last = ClickGuard.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // The null receiver works only because the field is static; if it is renamed,
        // getDeclaredField throws and every test fails in setup.
        last.setLong(null, 0L);
    }

    @After
    public void stopScreens() {
        for (ActivityController<?> controller : started) {
            // Runs even when the test failed, so no screen stays resumed into the next test.
            controller.pause().stop().destroy();
        }
    }

    protected <T extends Activity> ActivityController<T> startScreen(Class<T> type, Intent intent) {
        // setup() runs create, start and resume, so the returned screen is already visible and
        // interactive.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller;
    }

    protected static void click(View view) {
        // Running everything due in the next second also puts the clock a second past the previous
        // tap; idle() afterwards runs whatever the click posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list measured and laid out on a tall screen, so that all its rows exist. */
    protected static RecyclerView laidOut(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        // A RecyclerView only creates rows that fit, so the list gets 1080 by 7680 (1920 × 4)
        // pixels; idling first applies adapter updates posted to the main thread.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920 * 4, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920 * 4);
        return list;
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
