/*
 * Checks the running-session panel through PanelScreen, a minimal GuideBaseActivity whose layout
 * holds only the panel. Each test starts or stops SteamGuideScheduler's session and advances the
 * main looper clock to stand in for cooking time. It then builds the screen and reads the panel's
 * texts. The scheduler is a singleton, so tearDown takes the screen down, stops the task and
 * clears sticky EventBus events, keeping one test's session out of the next.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import app.recipe.CookingMethod;
import app.recipe.Recipe;
import app.recipe.Recipe2;
import app.recipe2.CookingSession;
import app.recipe2.CookingStep;
import app.session.SessionManager;
import app.session.SteamGuideScheduler;
import at.evterel.dampfguide.R;
import at.evterel.dampfguide.views.recipes.RecipeSteamGuideActivity;
import util.ClickGuard;

/**
 * The running-session panel that every GuideBaseActivity screen with recipe_step_wrapper shows:
 * total time, elapsed time and temperature of a running session, and a tap opens the steam guide.
 */
@Config(instrumentedPackages = {"app.session.", "app.recipe2.", "ui."})
@RunWith(RobolectricTestRunner.class)
public class GuideBaseActivityPanelTest {
    // Kept in a field so tearDown can end the screen's lifecycle whichever test built it.
    private ActivityController<PanelScreen> controller;

    /** A screen with only the panel. */
    public static class PanelScreen extends GuideBaseActivity {
        /**
         * The other overrides do nothing, so only GuideBaseActivity's own panel handling runs.
         */
        protected int getLayoutResId() { return R.layout.include_step_panel; }
        protected void initData() { }
        protected void setupListeners() { }
        protected String getHeaderTitle() { return ""; }
    }

    @After
    public void tearDown() {
        // Null when a test failed before building the screen.
        if (controller != null) controller.pause().stop().destroy();
        SteamGuideScheduler.getInstance().stopTask();
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** A session of one preparation at 170 °C, with steps at 0, 30 and 40 minutes. */
    private static CookingSession lasagne() throws Exception {
        JSONArray steps = new JSONArray();
        for (int time : new int[]{0, 30, 40}) {
            // Each step gets id "s" plus its time, e.g. "s30" for 30 minutes, all at level "2".
            steps.put(new JSONObject().put("id", "s" + time).put("name", "Schritt " + time).put("time", time).put("level", "2"));
        }
        // Recipe id "3" is what the tap must later put into SessionManager; "170" is the
        // temperature the panel shows.
        Recipe2 recipe = new Recipe2(new JSONObject().put("id", "3").put("name", "Gemüselasagne").put("preparations",
                new JSONArray().put(new JSONObject().put("id", "31").put("title", "Lasagne").put("temperature", "170").put("cooking_steps", steps))));
        Recipe preparation = recipe.getPreparations().get(0);
        ArrayList<CookingStep> sessionSteps = new ArrayList<CookingStep>();
        for (CookingMethod method : preparation.getCookingSteps()) {
            // Every cooking method of the single preparation becomes one session step.
            sessionSteps.add(new CookingStep(method, 0, preparation));
        }
        // The 40 given here is what the panel shows as the total "00:40:00".
        return new CookingSession(recipe, 40, sessionSteps);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void runningSessionShowsOnOtherScreensAndATapOpensTheGuide() throws Exception {
        SteamGuideScheduler.getInstance().start(lasagne());
        // Twelve minutes of looper time make the elapsed text start "00:12:"; the seconds are not
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(12));

        controller = Robolectric.buildActivity(PanelScreen.class).setup();
        View panel = controller.get().findViewById(R.id.recipe_step_wrapper);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("00:40:00", text(panel, R.id.recipe_step_image_title));
        assertTrue(text(panel, R.id.recipe_step_subtitle).startsWith("00:12:"));
        assertEquals("170 °C", text(panel, R.id.index_step_lbl_time));

        // Clearing the recipe first proves the tap itself sets it from the running session.
        SessionManager.getInstance().setRecipe(null);
        // Reset so this tap is not treated as too close to an earlier test's click.
        Field lastClick = ClickGuard.class.getDeclaredField("lastClickTime"); // an earlier test's click
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
        panel.performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(RecipeSteamGuideActivity.class.getName(), intent.getComponent().getClassName());
        // The recipe now in SessionManager is the session's, id "3".
        assertEquals("3", SessionManager.getInstance().getRecipe().getId());
    }

    @Test
    public void aSessionStartedAgainAfterAPauseCountsOnlyItsNewRun() throws Exception {
        CookingSession session = lasagne();
        SteamGuideScheduler.getInstance().start(session);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(12));
        SteamGuideScheduler.getInstance().pauseTask();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        SteamGuideScheduler.getInstance().start(session);   // runs from now on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));

        controller = Robolectric.buildActivity(PanelScreen.class).setup();
        View panel = controller.get().findViewById(R.id.recipe_step_wrapper);
        // After 12 minutes run, 3 paused and 5 after the restart, the panel shows "00:05:":
        // neither the earlier run nor the pause counts.
        assertTrue(text(panel, R.id.recipe_step_subtitle).startsWith("00:05:"));
    }

    @Test
    public void withoutASessionThePanelStaysHidden() {
        // Stopping first rules out a session left over from another test.
        SteamGuideScheduler.getInstance().stopTask();
        controller = Robolectric.buildActivity(PanelScreen.class).setup();
        assertEquals(View.GONE, controller.get().findViewById(R.id.recipe_step_wrapper).getVisibility());
    }
}
