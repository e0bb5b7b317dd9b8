/*
 * Robolectric tests, against the backend of BackendTestBase, of the lock screen shown for recipe
 * 2, which the user cannot open. open fetches the recipe, stores it in SessionManager and builds
 * the activity visible, the same hand-over the recipe lists use. The tests check the teaser
 * content, where the buy button leads depending on login and on whether the loaded quick list
 * holds free recipes, and that the screen moves on to the details once a purchase is recorded.
 * freshSession resets the singletons through reflection, so each test starts like a new process.
 */
package at.evterel.dampfguide.views.recipes;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiClient;
import app.api.BackendTestBase;
import app.recipe.Recipe2;
import app.recipe.Recipe3;
import app.session.SessionManager;
import at.evterel.dampfguide.AppApplication;
import at.evterel.dampfguide.R;
import at.evterel.dampfguide.views.billing.InAppBillingActivityV2;
import at.evterel.dampfguide.views.login.LoginRegisterActivity;
import at.evterel.dampfguide.views.shop.ShopWebViewActivity;
import cache.RecipeCache;
import events.CookbookAddedEvent;
import events.LoginResultEvent;
import events.RecipeActionEvent;
import events.RecipeEvent;
import util.ClickGuard;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

/** The teaser of a recipe without access (server recipe 2 is not free), as the recipe lists open it. */
public class RecipeLockDetailsActivityTest extends BackendTestBase {

    @Before
    public void freshSession() throws Exception {
        // a new process: the session knows only the (empty) preferences, no recipe list is loaded
        Field field = SessionManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        SessionManager.getInstance().attach((AppApplication) RuntimeEnvironment.getApplication());
        RecipeCache.getInstance().setQuickListRecipes(new ArrayList<Recipe3>());
        // ClickGuard keeps its last click time in a static field; reset to 0 so a click time kept
        // from an earlier test's clock cannot swallow the first performClick here.
        Field lastClick = ClickGuard.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
    }

    private void login() throws Exception {
        ApiClient.getInstance().login("demo@mail.example", "secret1");
        // Logging in as the demo user gives a session that still has no access to recipe 2.
        assertEquals("0", await(LoginResultEvent.class).status);
    }

    /** Fetches the recipe and opens the lock screen the way RecipeListActivity does. */
    private ActivityController<RecipeLockDetailsActivity> open(String id) throws Exception {
        ApiClient.getInstance().fetchRecipe(id);
        Recipe2 recipe = await(RecipeEvent.class).recipe;
        // Recipe 2 starts outside the cookbook; the test of the cookbook path relies on that to
        // see it still locked afterwards.
        assertFalse(recipe.isFavorite());
        SessionManager.getInstance().setRecipe(recipe);
        ActivityController<RecipeLockDetailsActivity> controller =
                Robolectric.buildActivity(RecipeLockDetailsActivity.class).setup().visible();
        // Moving the main looper a second on runs the work the screen posted while opening, before
        // any assertion looks at its views.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return controller;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void teaserShowsLockedRecipeForDemoUser() throws Exception {
        login();
        RecipeLockDetailsActivity activity = open("2").get();

        assertFalse(activity.isFinishing());
        assertEquals("Hühnerbrust mit Kräuterkartoffeln", text(activity.getWindow().getDecorView(), R.id.title_textview));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.description_textview).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.products_container).getVisibility());
        // The teaser lists two products for recipe 2 in the products RecyclerView.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.products_recycler)).getAdapter().getItemCount());
        // Being logged in without access must not forward the user anywhere on open.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // a product opens its shop page in the web view screen
        RecyclerView products = activity.findViewById(R.id.products_recycler);
        products.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopWebViewActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("https://partner-shop.example/shop/garbehaelter", shop.getStringExtra("url"));
    }

    @Test
    public void buyLoggedOutOpensLogin() throws Exception {
        // No login here, so the session is still the logged-out one from freshSession.
        RecipeLockDetailsActivity activity = open("2").get();

        activity.findViewById(R.id.button_buy).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginRegisterActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void buyLoggedInOpensBillingAndNothingIsBought() throws Exception {
        login();
        // the recipe list the user came from (free recipes 1 and 3 among them)
        ApiClient.getInstance().fetchQuickList();
        assertEquals("0", await(RecipeActionEvent.class).status);
        ActivityController<RecipeLockDetailsActivity> controller = open("2");
        RecipeLockDetailsActivity activity = controller.get();

        activity.findViewById(R.id.button_buy).performClick();

        ShadowActivity.IntentForResult billing = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(InAppBillingActivityV2.class.getName(), billing.intent.getComponent().getClassName());
        // The request code the screen passes with the billing intent, fixed by this assertion.
        assertEquals(3298, billing.requestCode);
        // The billing screen is told which recipe to sell through the id extra.
        assertEquals("2", billing.intent.getStringExtra("id"));
        // The for-result start is also queued among plain starts; taking it here empties that
        // queue, so the assertNull after the result sees only starts made later.
        assertEquals(billing.intent, shadowOf(activity).getNextStartedActivity());

        // the billing screen, with no store, comes back without a purchase: the recipe stays locked
        shadowOf(activity).receiveResult(billing.intent, android.app.Activity.RESULT_CANCELED, null);
        // Cycling pause, stop, start and resume runs onStart again, where access is checked, as
        // the last test shows; with no purchase saved nothing new is started.
        controller.pause().stop().start().resume();
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void buyWithoutFreeRecipeInListAddsToCookbookButKeepsLock() throws Exception {
        login();
        RecipeLockDetailsActivity activity = open("2").get();

        activity.findViewById(R.id.button_buy).performClick();

        // With an empty quick list, buying adds recipe 2 to the cookbook instead of starting
        // billing.
        assertEquals("0", await(CookbookAddedEvent.class).status);
        // The recipe fetched again after the add is still not a favourite, so no access was
        // granted.
        assertFalse(await(RecipeEvent.class).recipe.isFavorite());
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void onStartMovesOnToDetailsOnceAccessHolds() throws Exception {
        login();
        ActivityController<RecipeLockDetailsActivity> controller = open("2");
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        // the test's own call, standing for a completed store purchase
        SessionManager.getInstance().saveSinglePurchase("2", "test-token");
        // Going through restart and start runs onStart, which now finds access, starts the details
        // and finishes the lock screen.
        controller.pause().stop().restart().start();

        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(RecipeDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }
}
