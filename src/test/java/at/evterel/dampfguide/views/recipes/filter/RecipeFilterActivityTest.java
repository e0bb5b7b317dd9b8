/*
 * Tests RecipeFilterActivity against the test backend: rows of the category list f_list and the
 * difficulty list t_list are tapped, then apply or reset. Checks cover the result code, whether
 * the screen finishes, the guides stored in SessionManager, and the quick list fetched with them.
 * open waits for the screen's meta reply before any list is touched. The session guides and the
 * cache's filter are cleared before and after each test, so stored choices don't leak between
 * tests.
 */
package at.evterel.dampfguide.views.recipes.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiClient;
import app.recipe.Recipe3;
import app.recipe2.RecipeCollection;
import app.session.SessionManager;
import at.evterel.dampfguide.AppApplication;
import at.evterel.dampfguide.R;
import at.evterel.dampfguide.views.recipes.ScreenTestBase;
import cache.RecipeCache;
import event.ResultEvent;
import events.RecipeActionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** The filter screen loads v1/recipes/meta, stores the chosen filter and the quick list is fetched with it. */
public class RecipeFilterActivityTest extends ScreenTestBase {

    @Before
    public void noFilterNoMeta() {
        // Without the "isMy" extra the screen stores its choice as the recipe guide; with it, as
        // the steaming guide (see nothingChosenStoresNoFilter). Both are cleared.
        SessionManager.getInstance().setRecipeGuide(null);
        SessionManager.getInstance().setSteamingGuide(null);
        RecipeCache.getInstance().setRecipeFilter("");
    }

    @After
    public void clearFilter() {
        // Clearing again afterwards keeps later test classes from starting with this class's
        // filter.
        noFilterNoMeta();
    }

    @Test
    public void chosenCategoryNarrowsTheQuickList() throws Exception {
        // An empty intent carries no "isMy" extra, so this screen edits the recipe guide.
        RecipeFilterActivity filter = open(new Intent());
        // categories in meta order: row 0 is "Fleisch" (id 1)
        click(laidOut(filter.findViewById(R.id.f_list)).getChildAt(0));
        click(filter.findViewById(R.id.apply_round_btn));

        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        assertTrue(filter.isFinishing());
        RecipeCollection guide = SessionManager.getInstance().getRecipeGuide();
        // One category row was tapped, so exactly that category is stored first.
        assertEquals("1", guide.getCategories().get(0).getId());
        // the slider was left at its right end: the upper limit is the meta's maximum
        assertEquals(1000, guide.getMaxCalories());

        // fetchQuickList uses the guide just stored; its result lands in the cache's favorites,
        // which the last assertion reads.
        ApiClient.getInstance().fetchQuickList();
        assertEquals("0", await(RecipeActionEvent.class).status);
        // meat recipes: 2 (560 kcal) and 5 (890 kcal)
        assertEquals("[2, 5]", ids(RecipeCache.getInstance().getFavorites()));
    }

    @Test
    public void aReopenedFilterKeepsTheStoredChoice() throws Exception {
        RecipeFilterActivity filter = open(new Intent());
        click(laidOut(filter.findViewById(R.id.f_list)).getChildAt(0));
        click(filter.findViewById(R.id.apply_round_btn));

        // the meta is cached now: the second screen shows the stored filter at once
        filter = startScreen(RecipeFilterActivity.class, new Intent(RuntimeEnvironment.getApplication(), RecipeFilterActivity.class)).get();
        click(filter.findViewById(R.id.apply_round_btn));
        assertEquals("1", SessionManager.getInstance().getRecipeGuide().getCategories().get(0).getId());
    }

    @Test
    public void nothingChosenStoresNoFilter() throws Exception {
        RecipeCollection stored = new RecipeCollection();
        // 1000 is the meta maximum (the slider's right end), so this guide restricts nothing.
        // Applying with no row chosen must therefore clear it to null instead of storing it again.
        stored.setMaxCalories(1000);
        SessionManager.getInstance().setSteamingGuide(stored);
        RecipeFilterActivity filter = open(new Intent().putExtra("isMy", true));
        click(filter.findViewById(R.id.apply_round_btn));

        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        assertNull(SessionManager.getInstance().getSteamingGuide());
    }

    @Test
    public void resetDropsTheStoredFilterAndStays() throws Exception {
        RecipeCollection stored = new RecipeCollection();
        // 500 is below the maximum, so this is a real limit; reset must drop it. Unlike apply,
        // reset leaves the screen open.
        stored.setMaxCalories(500);
        SessionManager.getInstance().setRecipeGuide(stored);
        RecipeFilterActivity filter = open(new Intent());
        click(filter.findViewById(R.id.reset_round_btn));

        assertNull(SessionManager.getInstance().getRecipeGuide());
        assertFalse(filter.isFinishing());
    }

    @Test
    public void loadingEndsWhenTheScreenReturnsAfterTheMetaCameWhileItWasAway() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecipeFilterActivity.class);
        // the screen's own meta request goes nowhere, so it is still loading when it is left
        ApiClient.getInstance().setApplication(null);
        ActivityController<RecipeFilterActivity> controller = startScreen(RecipeFilterActivity.class, intent);
        // Restored right after the start, so the manual fetchRecipeMeta below reaches the backend
        // while the screen's own request stays lost.
        ApiClient.getInstance().setApplication((AppApplication) RuntimeEnvironment.getApplication());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        controller.pause().stop();
        ApiClient.getInstance().fetchRecipeMeta();    // v1/recipes/meta arrives while the screen is away
        assertEquals("0", await(ResultEvent.class).code);

        // restart() runs onRestart and onStart; idling then runs whatever the returning screen
        // posts before the dialog is checked.
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void resetClearsTheChosenDifficultysCheckMark() throws Exception {
        RecipeFilterActivity filter = open(new Intent());
        RecyclerView levels = laidOut(filter.findViewById(R.id.t_list));
        // Row 1 is the second difficulty; a tap toggles its check mark.
        click(levels.getChildAt(1));
        // The list is laid out again so the row is rebound after the tap before its image is read.
        assertTrue(checked(laidOut(levels).getChildAt(1)));

        click(filter.findViewById(R.id.reset_round_btn));
        assertFalse(checked(laidOut(levels).getChildAt(1)));
    }

    private static boolean checked(View row) {
        // checked: the check mark image; unchecked: a transparent colour
        return ((ImageView) row.findViewById(R.id.iv_check_box_in_item_icon_toggle_button)).getDrawable() instanceof BitmapDrawable;
    }

    private RecipeFilterActivity open(Intent extras) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecipeFilterActivity.class).putExtras(extras);
        RecipeFilterActivity activity = startScreen(RecipeFilterActivity.class, intent).get();
        // A failing meta reply fails here, before any test taps a row of an empty list.
        assertEquals("0", await(ResultEvent.class).code);
        return activity;
    }

    /**
     * Keeps cache order, so "[2, 5]" also asserts that order.
     */
    private static String ids(ArrayList<Recipe3> recipes) {
        ArrayList<String> ids = new ArrayList<String>();
        for (Recipe3 recipe : recipes) {
            ids.add(recipe.getId());
        }
        return ids.toString();
    }
}
