/*
 * Tests the A-Z screen RecipeFilterListActivity and the results screen
 * RecipeFilterResultListActivity, both built from the quick list. Each test starts logged out,
 * with no recipe guide and an empty cached quick list. Every screen must therefore fetch the
 * unfiltered list, and the awaited RecipeActionEvent marks its arrival. titles and labels turn the
 * shown rows and index letters into bracketed strings for comparison.
 */
package at.evterel.dampfguide.views.recipes.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiClient;
import app.recipe.Recipe3;
import at.evterel.dampfguide.views.recipes.ScreenTestBase;
import app.session.SessionManager;
import at.evterel.dampfguide.AppApplication;
import at.evterel.dampfguide.R;
import at.evterel.dampfguide.views.recipes.RecipeDetailsActivity;
import cache.RecipeCache;
import events.RecipeActionEvent;
import events.RecipeEvent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

/** The A-Z list with its letter index and the search results, both over the quick list. */
public class RecipeSearchListsTest extends ScreenTestBase {

    @Before
    public void loggedOutEmptyCache() throws Exception {
        SessionManager.getInstance().logout();
        SessionManager.getInstance().setRecipeGuide(null);
        // An emptied cache means no screen can show a list left over from an earlier test.
        RecipeCache.getInstance().setQuickListRecipes(new ArrayList<Recipe3>());
    }

    @Test
    public void azListIsSortedIndexedAndSearchable() throws Exception {
        RecipeFilterListActivity az = startScreen(RecipeFilterListActivity.class, null).get();
        assertEquals("0", await(RecipeActionEvent.class).status);
        RecyclerView rows = laidOut(az.findViewById(R.id.list));
        assertEquals("[Gemüselasagne, Hühnerbrust mit Kräuterkartoffeln, Lachsfilet auf Zitronengemüse, "
                + "Schweinsbraten mit Knödeln, Vanillecreme im Glas]", titles(rows));
        // One index letter per distinct first letter of the five titles, in the same order: G, H,
        // L, S, V.
        assertEquals("[G, H, L, S, V]", labels(az.findViewById(R.id.fastscroller)));

        EditText search = az.findViewById(R.id.input_search);
        // The lower-case "lachs" matches "Lachsfilet", so matching ignores case.
        search.setText("lachs");
        // Fires the keyboard's search action directly, the way the screen receives it.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Laid out again so the rows are rebound to the filtered list.
        rows = laidOut(rows);
        assertEquals("[Lachsfilet auf Zitronengemüse]", titles(rows));
        assertEquals(View.VISIBLE, az.findViewById(R.id.input_search_clear_button).getVisibility());

        click(rows.getChildAt(0).findViewById(R.id.item_container));
        // The tapped row belongs to recipe "1", and the screen also opens RecipeDetailsActivity.
        assertEquals("1", await(RecipeEvent.class).recipe.getId());
        assertEquals(RecipeDetailsActivity.class.getName(),
                shadowOf(az).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leftWithinTheTipsDelayTheTipsDialogStaysAway() {
        // the tips not yet confirmed: they come 1.5 s after the screen opens. Its list request goes
        // nowhere, so no list arrives whose animations would move the clock past that while it is open.
        ApiClient.getInstance().setApplication(null);
        // Built directly rather than through startScreen, so it is already destroyed inside the
        // test before the clock moves.
        Robolectric.buildActivity(RecipeFilterListActivity.class).setup().pause().stop().destroy();
        ApiClient.getInstance().setApplication((AppApplication) RuntimeEnvironment.getApplication());
        // Two seconds passes the 1.5 s tips delay, so a tips task left behind by the closed screen
        // would have run by now; no AlertDialog may have been shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof AlertDialog);
        }
    }

    @Test
    public void resultsOfAllRecipesMatchTheSearchText() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecipeFilterResultListActivity.class)
                .putExtra("isMy", false).putExtra("searchText", "GEMÜSE");
        RecipeFilterResultListActivity results = startScreen(RecipeFilterResultListActivity.class, intent).get();
        assertEquals("0", await(RecipeActionEvent.class).status);
        assertEquals("[Gemüselasagne, Lachsfilet auf Zitronengemüse]", titles(laidOut(results.findViewById(R.id.list))));
    }

    static String titles(RecyclerView rows) {
        ArrayList<String> titles = new ArrayList<String>();
        // getChildCount covers only rows that exist, which is why callers pass a list through
        // laidOut first.
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.item_title)).getText().toString());
        }
        return titles.toString();
    }

    private static String labels(ViewGroup scroller) {
        ArrayList<String> labels = new ArrayList<String>();
        // Every child of the fast scroller is read as a TextView, one letter each.
        for (int i = 0; i < scroller.getChildCount(); i++) {
            labels.add(((TextView) scroller.getChildAt(i)).getText().toString());
        }
        return labels.toString();
    }
}
