/*
 * Checks that starting the application again restores the session SessionManager has stored into
 * the SteamGuideScheduler singleton. It also checks what that restore starts: the steam guide
 * service or alarms. Each test writes a session with saveLaunchedRecipeTask and then calls
 * onCreate by hand on the already created application. It then reads the scheduler's current task
 * and the shadowed services and alarm manager. The scheduler is shared by the whole process, so
 * its task is stopped both before a session is stored and after every test.
 */
package at.evterel.dampfguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import app.recipe.Recipe2;
import app.recipe2.CookingSession;
import app.recipe2.CookingStep;
import app.session.SessionManager;
import app.session.SteamGuideScheduler;
import at.evterel.dampfguide.service.RecipeSteamGuideTaskService;

/**
 * The process starts with AppApplication (named in the manifest); a cooking session that was
 * running or paused when the app was closed is picked up again at the next start, where it was.
 */
@RunWith(RobolectricTestRunner.class)
public class AppApplicationTest {

    @After
    public void tearDown() {
        // Without this the session restored here would still be the scheduler's current task in
        // the next test.
        SteamGuideScheduler.getInstance().stopTask();
    }

    @Test
    public void startRestoresTheStoredCookingSession() throws Exception {
        AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
        SteamGuideScheduler.getInstance().stopTask();
        // Forgets services started earlier, including by the application's own start under
        // Robolectric, so getNextStartedService below returns the one this onCreate starts.
        shadowOf(app).clearStartedServices();

        // stored as SteamGuideScheduler stores a running session
        Recipe2 recipe = new Recipe2(new JSONObject().put("id", "7").put("name", "Lachsfilet")
                .put("display_cooking_time", "25 Min.").put("display_steamcooking_time", "12 Min."));
        CookingSession running = new CookingSession(recipe, 30, new ArrayList());
        // A fixed start of 1000 ms, so the restore can be checked to keep the same timestamp
        // rather than a new one.
        running.startAt(1000L);
        SessionManager.getInstance().saveLaunchedRecipeTask(running);

        // A second onCreate on the same application object is what reads the stored session back.
        app.onCreate();

        CookingSession restored = SteamGuideScheduler.getInstance().getCurrentTask();
        assertEquals("7", restored.getRecipe().getId());
        assertEquals(1, restored.getStatus());
        assertEquals(1000L, restored.getStartTimestamp());
        // A restored running session (status 1) starts RecipeSteamGuideTaskService.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(RecipeSteamGuideTaskService.class.getName(), service.getComponent().getClassName());
    }

    /** A session with steps at 0, 30 and 40 minutes, started the given minutes ago. */
    private static CookingSession storedSession(int minutesAgo) throws Exception {
        SteamGuideScheduler.getInstance().stopTask();
        ArrayList steps = new ArrayList();
        for (int time : new int[]{0, 30, 40}) {
            steps.add(new CookingStep(new JSONObject().put("id", "s" + time).put("time", time)));
        }
        CookingSession session = new CookingSession(new Recipe2(new JSONObject().put("id", "3")), 40, steps);
        // Backdates the start by minutesAgo × 60000 ms: at 10 minutes the steps at 30 and 40 are
        // still ahead, at 50 all three steps are past.
        session.startAt(System.currentTimeMillis() - minutesAgo * 60000L);
        return session;
    }

    private static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        AlarmManager manager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        return shadowOf(manager).getScheduledAlarms();
    }

    @Test
    public void pausedSessionStaysPausedWithItsStart() throws Exception {
        CookingSession paused = storedSession(10);
        // Status 2 is the paused state that the restore must keep.
        paused.setStatus(2);
        SessionManager.getInstance().saveLaunchedRecipeTask(paused);

        ((AppApplication) RuntimeEnvironment.getApplication()).onCreate();

        CookingSession restored = SteamGuideScheduler.getInstance().getCurrentTask();
        assertEquals(2, restored.getStatus());
        assertEquals(paused.getStartTimestamp(), restored.getStartTimestamp());
        assertEquals(paused.getPausedTimestamp(), restored.getPausedTimestamp());
        // No alarm is set for a paused session, even though its steps at 30 and 40 minutes have
        // not come yet.
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void sessionWhoseStepsAreAllOverSetsNoAlarm() throws Exception {
        // Started 50 minutes ago, ten minutes past the last step at 40.
        SessionManager.getInstance().saveLaunchedRecipeTask(storedSession(50));

        ((AppApplication) RuntimeEnvironment.getApplication()).onCreate();

        // The session is still restored as running (status 1); it simply has no step left to
        // alarm.
        assertEquals(1, SteamGuideScheduler.getInstance().getCurrentTask().getStatus());
        assertTrue(alarms().isEmpty());
    }
}
