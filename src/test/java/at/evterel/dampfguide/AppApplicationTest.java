package at.evterel.dampfguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.recipe.Recipe2;
import app.recipe2.CookingSession;
import app.session.SessionManager;
import app.session.SteamGuideScheduler;
import at.evterel.dampfguide.service.RecipeSteamGuideTaskService;

/**
 * The process starts with AppApplication (named in the manifest); a cooking session that was
 * running when the app was closed is picked up again at the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class AppApplicationTest {

    @After
    public void tearDown() {
        SteamGuideScheduler.getInstance().stopTask();
    }

    @Test
    public void startRestoresTheStoredCookingSession() throws Exception {
        AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
        SteamGuideScheduler.getInstance().stopTask();
        shadowOf(app).clearStartedServices();

        // stored as SteamGuideScheduler stores a running session
        Recipe2 recipe = new Recipe2(new JSONObject().put("id", "7").put("name", "Lachsfilet")
                .put("display_cooking_time", "25 Min.").put("display_steamcooking_time", "12 Min."));
        CookingSession running = new CookingSession(recipe, 30, new ArrayList());
        running.startAt(1000L);
        SessionManager.getInstance().saveLaunchedRecipeTask(running);

        long before = System.currentTimeMillis();
        app.onCreate();

        CookingSession restored = SteamGuideScheduler.getInstance().getCurrentTask();
        assertEquals("7", restored.getRecipe().getId());
        assertEquals(1, restored.getStatus());
        assertTrue(restored.getStartTimestamp() >= before);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(RecipeSteamGuideTaskService.class.getName(), service.getComponent().getClassName());
    }
}
