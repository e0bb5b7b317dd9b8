/*
 * Robolectric tests of the recipe list screen, each started from a logged-out session with no
 * recipe guide, an empty cached quick list and an empty filter. Every test opens the screen
 * through open, which waits for the RecipeActionEvent of the list load before any row is read.
 * Each tap or search is then checked by the activity it starts next, read from the Robolectric
 * shadow. The filter test drives the filter screen itself and hands its RESULT_OK back to the
 * list, which reloads with only the chosen category's recipes.
 */
package at.evterel.dampfguide.views.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.recipe.Recipe3;
import app.session.SessionManager;
import at.evterel.dampfguide.R;
import at.evterel.dampfguide.views.recipes.filter.RecipeFilterActivity;
import at.evterel.dampfguide.views.recipes.filter.RecipeFilterResultListActivity;
import cache.RecipeCache;
import event.ResultEvent;
import events.RecipeActionEvent;
import events.RecipeEvent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

/** The recipe list: quick list from the server, a tap opens the recipe by access, filter and search. */
public class RecipeListActivityTest extends ScreenTestBase {

    @Before
    public void loggedOutEmptyCache() throws Exception {
        // SessionManager and RecipeCache are singletons shared by all tests, so a login, guide,
        // cached list or filter left by an earlier test would change the rows shown here.
        SessionManager.getInstance().logout();
        SessionManager.getInstance().setRecipeGuide(null);
        RecipeCache.getInstance().setQuickListRecipes(new ArrayList<Recipe3>());
        RecipeCache.getInstance().setRecipeFilter("");
    }

    @Test
    public void tapOpensDetailsOrLockScreenByAccess() throws Exception {
        RecipeListActivity list = open();
        RecyclerView rows = laidOut(list.findViewById(R.id.recyclerView));
        // The five rows are the server's quick list; row order follows the server, with recipe 1
        // first.
        assertEquals(5, rows.getChildCount());
        assertEquals("Lachsfilet auf Zitronengemüse", text(rows.getChildAt(0), R.id.list_item_recipe_badge_name));
        // recipe 1 is free, recipe 2 is not: only the second shows the lock
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.list_item_recipe_status).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.list_item_recipe_status).getVisibility());

        click(rows.getChildAt(0).findViewById(R.id.list_item_recipe_swipetop));
        // A tap fetches the full recipe first, and the next screen is chosen only after that
        // RecipeEvent arrives.
        assertEquals("0", await(RecipeEvent.class).status);
        assertEquals(RecipeDetailsActivity.class.getName(), next(list).getComponent().getClassName());
        // The tapped recipe reaches the next screen through SessionManager, not as an intent
        // extra, so the session's recipe id identifies which row was opened.
        assertEquals("1", SessionManager.getInstance().getRecipe().getId());

        click(rows.getChildAt(1).findViewById(R.id.list_item_recipe_swipetop));
        assertEquals("0", await(RecipeEvent.class).status);
        // Recipe 2 has no access for a logged-out user, so the same tap leads to the lock screen
        // instead of the details.
        assertEquals(RecipeLockDetailsActivity.class.getName(), next(list).getComponent().getClassName());
        assertEquals("2", SessionManager.getInstance().getRecipe().getId());
    }

    @Test
    public void appliedFilterRefetchesTheQuickList() throws Exception {
        RecipeListActivity list = open();
        click(list.findViewById(R.id.filterButton));
        // The filter is started for a result, so the list learns of the applied filter only
        // through the receiveResult call further down.
        ShadowActivity.IntentForResult forResult = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(RecipeFilterActivity.class.getName(), forResult.intent.getComponent().getClassName());

        // The filter screen is built from the very intent the list sent, as the system would start
        // it.
        RecipeFilterActivity filter = startScreen(RecipeFilterActivity.class, forResult.intent).get();
        // The categories must be loaded, shown by the ResultEvent, before row 0 exists to be
        // clicked.
        assertEquals("0", await(ResultEvent.class).code);
        // row 0 of the categories is "Fleisch": recipes 2 (560 kcal) and 5 (890 kcal)
        click(laidOut(filter.findViewById(R.id.f_list)).getChildAt(0));
        click(filter.findViewById(R.id.apply_round_btn));
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());

        // Robolectric does not pass results between activities by itself, so the test delivers
        // RESULT_OK to the list by hand; the list then refetches and posts a new
        // RecipeActionEvent.
        shadowOf(list).receiveResult(forResult.intent, Activity.RESULT_OK, null);
        assertEquals("0", await(RecipeActionEvent.class).status);
        RecyclerView rows = laidOut(list.findViewById(R.id.recyclerView));
        // Only the two Fleisch recipes remain, recipe 2 first and recipe 5 second.
        assertEquals(2, rows.getChildCount());
        assertEquals("Hühnerbrust mit Kräuterkartoffeln", text(rows.getChildAt(0), R.id.list_item_recipe_badge_name));
        assertEquals("Schweinsbraten mit Knödeln", text(rows.getChildAt(1), R.id.list_item_recipe_badge_name));
    }

    @Test
    public void searchOpensTheResultsOfAllRecipes() throws Exception {
        RecipeListActivity list = open();
        EditText search = list.findViewById(R.id.searchField);
        search.setText("Knödel");
        // Sending IME_ACTION_SEARCH stands for the keyboard's search key, the path the screen
        // listens on instead of a button.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        Intent results = next(list);
        assertEquals(RecipeFilterResultListActivity.class.getName(), results.getComponent().getClassName());
        // The default of true means this passes only if the screen sets isMy to false explicitly,
        // so the search covers all recipes rather than the user's own.
        assertFalse(results.getBooleanExtra("isMy", true));
        assertEquals("Knödel", results.getStringExtra("searchText"));
        // The field is emptied once the results screen has been started.
        assertEquals("", search.getText().toString());
    }

    private RecipeListActivity open() throws Exception {
        RecipeListActivity list = startScreen(RecipeListActivity.class, null).get();
        assertEquals("0", await(RecipeActionEvent.class).status);
        return list;
    }

    /**
     * Each call takes the next started activity off the shadow's queue, so two calls in a row see
     * two successive starts, and null comes back when nothing else was started.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
