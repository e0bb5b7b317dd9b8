/*
 * Drives the oven-function screens in Robolectric against the stub backend. The list activity
 * loads functions from the server and starts the details activity with a "pos" extra. A details
 * activity opened with an "id" extra loads its function itself. A logged-in user can pick an alias
 * or type an own name on the details screen; this triggers a recipe-list fetch and a category
 * fetch, and the new name then shows on the details screen, in the list on return and in recipe
 * items. Each test starts from a reset server, a logged-out session, an empty function cache and a
 * cleared double-tap clock, so no test sees another test's rename.
 */
package at.evterel.dampfguide.views.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiClient;
import app.api.BackendTestBase;
import app.recipe.Item;
import app.recipe.RecipeTitle;
import app.session.SessionManager;
import at.evterel.dampfguide.R;
import cache.RecipeCache;
import events.FetchCategoriesRequest;
import events.FetchRecipeListRequest;
import events.LoginResultEvent;
import util.ClickGuard;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Oven functions from the server, one function by position or by id, and renaming it for the user. */
public class OvenFeaturesTest extends BackendTestBase {

    /**
     * Runs before every test, because renames are stored both on the server and in the singletons
     * and would otherwise carry over into the next test.
     */
    @Before
    public void freshState() throws Exception {
        // A POST to the stub server's reset path puts its data back to the start state; anything
        // but HTTP 200 fails the test before it touches a screen.
        HttpURLConnection reset = (HttpURLConnection) new URL(SERVER + "__reset").openConnection();
        reset.setRequestMethod("POST");
        assertEquals(200, reset.getResponseCode());
        SessionManager.getInstance().logout();
        // Empties the cached functions, so each screen must fetch them and the await calls below
        // really wait for a server answer.
        RecipeCache.getInstance().setSteamingFunctions(new ArrayList<RecipeTitle>());
        // The static lastClickTime of ClickGuard is zeroed through reflection, so the first tap of
        // a test is not taken for a second tap.
        Field last = ClickGuard.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
    }

    @Test
    public void listFromServerOpensDetailsByPosition() throws Exception {
        OvenFeatureListActivity list = Robolectric.buildActivity(OvenFeatureListActivity.class).setup().get();
        // Status "0" is the success status of the fetch that the list starts in its setup; the
        // rows are only asserted after it.
        assertEquals("0", await(FetchCategoriesRequest.class).status);
        RecyclerView cards = laidOut(list.findViewById(R.id.features_recycler_view));
        // getChildCount counts only rows bound in the 1080x1920 layout from laidOut, so all five
        // functions must fit and be bound.
        assertEquals(5, cards.getChildCount());
        assertEquals("Heißluft", text(cards.getChildAt(2), R.id.card_title));

        // Tapping the third row must start the details activity with "pos" 2, the row's index. The
        // same intent then builds the details screen, as the system would.
        Intent intent = click(list, cards.getChildAt(2));
        assertEquals(2, intent.getIntExtra("pos", -1));
        OvenFeatureDetailsActivity details = Robolectric.buildActivity(OvenFeatureDetailsActivity.class, intent).setup().get();
        assertEquals("Heißluft", text(details, R.id.text_view2));
        assertEquals("Trockene Umluft", text(details, R.id.text_view3));
    }

    @Test
    public void detailsByIdFromARecipe() throws Exception {
        // Opens details the way a recipe does: by function id as a string, with no position,
        // before the functions are loaded.
        Intent intent = new Intent().putExtra("id", "4");
        OvenFeatureDetailsActivity details = Robolectric.buildActivity(OvenFeatureDetailsActivity.class, intent).setup().get();
        assertEquals("0", await(FetchCategoriesRequest.class).status);
        // The server answer is posted to the main looper; idling it lets the screen fill
        // text_view2 before the assert.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Niedertemperatur-Dampf", text(details, R.id.text_view2));
    }

    @Test
    public void demoUserPicksAnAliasAndTheListShowsIt() throws Exception {
        logIn();
        ActivityController<OvenFeatureListActivity> listController = Robolectric.buildActivity(OvenFeatureListActivity.class).setup();
        await(FetchCategoriesRequest.class);
        Intent intent = click(listController.get(), laidOut(listController.get().findViewById(R.id.features_recycler_view)).getChildAt(1));
        // The list is paused and stopped while details are open, so the later restart checks that
        // it shows the new name on return.
        listController.pause().stop();

        OvenFeatureDetailsActivity details = Robolectric.buildActivity(OvenFeatureDetailsActivity.class, intent).setup().get();
        // Without this header tap the alias list below has no rows to tap; only a logged-in user
        // gets the aliases (see renamingNeedsALogin).
        click(details, details.findViewById(R.id.recipe_header_button_close));
        RecyclerView aliases = laidOut(details.findViewById(R.id.feature_recycler_view));
        assertEquals("Kombidampf", text(aliases.getChildAt(0), R.id.selectable_label));
        click(details, aliases.getChildAt(0));
        // Choosing an alias must finish a recipe-list fetch and then a category fetch, both with
        // status "0", before the new title is checked.
        assertEquals("0", await(FetchRecipeListRequest.class).status);
        assertEquals("0", await(FetchCategoriesRequest.class).status);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Kombidampf", text(details, R.id.text_view2));

        // Back on the list, row 1 (the function renamed above) must already carry the alias as its
        // card title.
        listController.restart().resume();
        assertEquals("Kombidampf", text(laidOut(listController.get().findViewById(R.id.features_recycler_view)).getChildAt(1), R.id.card_title));
        // recipe steps name the function the same way from now on
        assertEquals("Kombidampf", new Item(new JSONObject().put("id", "2").put("name", "Heißluft + Dampf 30 %")).getDisplayName());
    }

    @Test
    public void ownNameNeedsText() throws Exception {
        logIn();
        OvenFeatureDetailsActivity details = Robolectric.buildActivity(OvenFeatureDetailsActivity.class, new Intent().putExtra("pos", 0)).setup().get();
        await(FetchCategoriesRequest.class);
        shadowOf(Looper.getMainLooper()).idle();
        click(details, details.findViewById(R.id.recipe_header_button_close));
        RecyclerView aliases = laidOut(details.findViewById(R.id.feature_recycler_view));
        // The last row of the alias list is the own-name entry; tapping it shows the text_view6
        // input.
        click(details, aliases.getChildAt(aliases.getChildCount() - 1));
        EditText input = details.findViewById(R.id.text_view6);
        assertEquals(View.VISIBLE, input.getVisibility());

        // Confirming with an empty input gives a toast, and the latest dialog must not be showing.
        click(details, details.findViewById(R.id.text_view7));
        assertEquals("Bitte gib einen Namen ein.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        input.setText("Mein Dampfgarer");
        click(details, details.findViewById(R.id.text_view7));
        assertEquals("0", await(FetchRecipeListRequest.class).status);
        await(FetchCategoriesRequest.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Mein Dampfgarer", text(details, R.id.text_view2));
        // After a saved own name the input is hidden again with GONE.
        assertEquals(View.GONE, input.getVisibility());
    }

    @Test
    public void renamingNeedsALogin() throws Exception {
        OvenFeatureDetailsActivity details = Robolectric.buildActivity(OvenFeatureDetailsActivity.class, new Intent().putExtra("pos", 0)).setup().get();
        await(FetchCategoriesRequest.class);
        shadowOf(Looper.getMainLooper()).idle();
        click(details, details.findViewById(R.id.recipe_header_button_close));
        // Without a login the header tap only shows the login toast, and the alias rows show no
        // selection dot.
        assertEquals("Bitte melde dich an, um diese Funktion zu nutzen.", ShadowToast.getTextOfLatestToast());
        RecyclerView aliases = laidOut(details.findViewById(R.id.feature_recycler_view));
        assertEquals(View.GONE, aliases.getChildAt(0).findViewById(R.id.dot_indicator).getVisibility());
    }

    /**
     * Logs in the demo account through ApiClient and waits for the result event, so the screens
     * built afterwards see a session.
     */
    private void logIn() throws Exception {
        ApiClient.getInstance().login("demo@mail.example", "secret1");
        assertEquals("0", await(LoginResultEvent.class).status);
        assertTrue(SessionManager.getInstance().isLoggedIn());
    }

    /**
     * Returns the intent the tap started, or null when it started none, which is what
     * getNextStartedActivity gives.
     */
    private Intent click(Activity activity, View view) {
        // Moves the paused main looper one second ahead before each tap, so taps within one test
        // are spaced apart in time as a user's taps would be.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Robolectric gives views no real size, so the list is measured and laid out at an exact
     * 1080x1920 here; only then does the RecyclerView bind rows that getChildAt can return.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
