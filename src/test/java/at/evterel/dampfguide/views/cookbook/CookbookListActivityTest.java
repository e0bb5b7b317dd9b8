/*
 * Runs the cookbook screen against the replacement server through ScreenTestBase's startScreen,
 * laidOut, click and await. Before each test the server state is reset, the user is logged out and
 * the stored filter and cached cookbook are emptied. A test then logs in and adds recipes in the
 * order that later shows in the list. Each load of the list is awaited as an
 * UpdateRecipeNoteRequest event, code "0" meaning success. Rows are named by the text of their
 * item_author view.
 */
package at.evterel.dampfguide.views.cookbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiClient;
import com.daimajia.swipe.SwipeLayout;
import at.evterel.dampfguide.views.recipes.ScreenTestBase;
import app.recipe.Allergen;
import app.recipe.Recipe2;
import app.recipe2.RecipeCollection;
import app.session.SessionManager;
import at.evterel.dampfguide.R;
import at.evterel.dampfguide.views.login.LoginRegisterActivity;
import at.evterel.dampfguide.views.recipes.RecipeDetailsActivity;
import at.evterel.dampfguide.views.recipes.filter.RecipeFilterResultListActivity;
import cache.RecipeCache;
import events.CookbookAddedEvent;
import events.LoginResultEvent;
import events.RecipeEvent;
import events.RemoveRecipeFromCookbookResult;
import events.UpdateRecipeNoteRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;

/** My cookbook: listed from v1/users/recipes/cookbook, opened, searched, filtered and removed from. */
public class CookbookListActivityTest extends ScreenTestBase {

    @Before
    public void freshServerNoSession() throws Exception {
        // POST to __reset must answer 200; it empties the server's state, including earlier
        // cookbook entries.
        HttpURLConnection reset = (HttpURLConnection) new URL(SERVER + "__reset").openConnection();
        reset.setRequestMethod("POST");
        assertEquals(200, reset.getResponseCode());
        SessionManager.getInstance().logout();
        // The steaming guide holds the stored filter; a filter left here would hide recipes from
        // the list.
        SessionManager.getInstance().setSteamingGuide(null);
        // With the cached cookbook empty, anything listed must come from the server's answer.
        RecipeCache.getInstance().setCookbookRecipes(new ArrayList<Recipe2>());
    }

    @After
    public void noFilter() {
        // Also cleared after each test, so the allergen filter set below never stays behind.
        SessionManager.getInstance().setSteamingGuide(null);
    }

    @Test
    public void listsOpensAndRemovesMyRecipes() throws Exception {
        loginWithCookbook("1", "3");
        CookbookListActivity cookbook = startScreen(CookbookListActivity.class, null).get();
        assertEquals("0", await(UpdateRecipeNoteRequest.class).code);
        RecyclerView rows = laidOut(cookbook.findViewById(R.id.content_cookbook_list_recycler_view));
        // Recipes 1 and 3 appear in the order they were added.
        assertEquals("[Lachsfilet auf Zitronengemüse, Gemüselasagne]", names(rows));
        assertEquals(View.GONE, cookbook.findViewById(R.id.frameEmptyCookbook).getVisibility());

        // Tapping a row's content fetches that recipe (RecipeEvent for id 1) and then starts the
        // details screen.
        click(rows.getChildAt(0).findViewById(R.id.item_content));
        assertEquals("1", await(RecipeEvent.class).recipe.getId());
        assertEquals(RecipeDetailsActivity.class.getName(),
                shadowOf(cookbook).getNextStartedActivity().getComponent().getClassName());

        // The second row's menu removes recipe 3; the server confirms and the list is loaded
        // again, hence the second UpdateRecipeNoteRequest.
        click(rows.getChildAt(1).findViewById(R.id.item_menu));
        RemoveRecipeFromCookbookResult removed = await(RemoveRecipeFromCookbookResult.class);
        assertEquals("0", removed.code);
        assertEquals("0", await(UpdateRecipeNoteRequest.class).code);
        // laidOut again so the rows are rebound after the removal.
        assertEquals("[Lachsfilet auf Zitronengemüse]", names(laidOut(rows)));
    }

    @Test
    public void aLongPressOpensTheSwipeMenuWithoutOpeningTheRecipe() throws Exception {
        loginWithCookbook("1", "3");
        CookbookListActivity cookbook = startScreen(CookbookListActivity.class, null).get();
        assertEquals("0", await(UpdateRecipeNoteRequest.class).code);
        RecyclerView rows = laidOut(cookbook.findViewById(R.id.content_cookbook_list_recycler_view));
        SwipeLayout row = rows.getChildAt(0).findViewById(R.id.item_layout_root);

        // DOWN at (20, 20), then one second of looper time, then UP at the same point with the
        // same down time: a long press with no movement.
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, 20, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 20, 20, 0));
        shadowOf(Looper.getMainLooper()).idle();

        // The long press leaves the row's swipe menu open.
        assertEquals(SwipeLayout.Status.Open, row.getOpenStatus());
        // the recipe is not being opened: no loading dialog over the list
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading == null || !loading.isShowing());
    }

    @Test
    public void chosenAllergenDropsTheRecipesWithIt() throws Exception {
        loginWithCookbook("1", "3");
        ActivityController<CookbookListActivity> controller = startScreen(CookbookListActivity.class, null);
        assertEquals("0", await(UpdateRecipeNoteRequest.class).code);

        // what the filter screen (isMy) stores: allergen 7 (fish) is in recipe 1 only
        RecipeCollection guide = new RecipeCollection();
        ArrayList<Allergen> allergens = new ArrayList<Allergen>();
        allergens.add(new Allergen(new JSONObject().put("id", "7")));
        guide.setAllergens(allergens);
        guide.setMaxCalories(1000);
        SessionManager.getInstance().setSteamingGuide(guide);
        // Goes through pause, stop, restart, start and resume, so the filter stored while the
        // screen was open takes effect on its return.
        controller.pause().stop().restart().start().resume();

        // Recipe 1 carries allergen 7 and drops out, leaving only recipe 3.
        assertEquals("[Gemüselasagne]", names(laidOut(controller.get().findViewById(R.id.content_cookbook_list_recycler_view))));
    }

    @Test
    public void searchShowsTheMatchingOwnRecipes() throws Exception {
        loginWithCookbook("1", "3");
        CookbookListActivity cookbook = startScreen(CookbookListActivity.class, null).get();
        assertEquals("0", await(UpdateRecipeNoteRequest.class).code);
        EditText search = cookbook.findViewById(R.id.etSearch);
        search.setText("lasagne");
        // The search action does not filter in place; it starts the results screen.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        Intent intent = shadowOf(cookbook).getNextStartedActivity();
        assertEquals(RecipeFilterResultListActivity.class.getName(), intent.getComponent().getClassName());
        // isMy limits the search to the user's own recipes.
        assertTrue(intent.getBooleanExtra("isMy", false));
        // The started intent is run as a new screen to check the results it shows.
        RecipeFilterResultListActivity results = startScreen(RecipeFilterResultListActivity.class, intent).get();
        RecyclerView rows = laidOut(results.findViewById(R.id.list));
        assertEquals(1, rows.getChildCount());
        assertEquals("Gemüselasagne", ((TextView) rows.getChildAt(0).findViewById(R.id.item_title)).getText().toString());
    }

    @Test
    public void loggedOutShowsTheLoginHint() throws Exception {
        CookbookListActivity cookbook = startScreen(CookbookListActivity.class, null).get();
        // no session: the cookbook request is refused before it is sent
        assertEquals("-60000", await(UpdateRecipeNoteRequest.class).code);
        assertEquals(View.VISIBLE, cookbook.findViewById(R.id.frameEmptyCookbook).getVisibility());

        // The button under the empty-cookbook hint starts the login screen.
        click(cookbook.findViewById(R.id.btnGoToLogin));
        assertEquals(LoginRegisterActivity.class.getName(),
                shadowOf(cookbook).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Logs the demo user in and adds each id in turn, waiting for CookbookAddedEvent status "0"
     * after each, so the list order follows the argument order.
     */
    private void loginWithCookbook(String... ids) throws Exception {
        ApiClient.getInstance().login("demo@mail.example", "secret1");
        assertEquals("0", await(LoginResultEvent.class).status);
        for (String id : ids) {
            ApiClient.getInstance().addRecipeToCookbook(id);
            assertEquals("0", await(CookbookAddedEvent.class).status);
        }
    }

    private static String names(RecyclerView rows) {
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.item_author)).getText().toString());
        }
        return names.toString();
    }
}
