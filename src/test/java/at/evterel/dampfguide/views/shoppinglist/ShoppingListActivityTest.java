/*
 * Exercises ShoppingListActivity against a shopping list that every test starts with exactly one
 * entry: the group built from recipe "1" as fetched through ApiClient. Tests open the screen
 * through open, which copies the given extras onto an Intent aimed at ShoppingListActivity. They
 * then lay out the list and click rows, buttons and tabs. Finally they check both the list kept by
 * SessionManager and what the screen started, returned or finished. Tab switches go through
 * select, which idles the main looper so the new tab's content is in place before the next click.
 */
package at.evterel.dampfguide.views.shoppinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import app.api.ApiClient;
import at.evterel.dampfguide.views.recipes.ScreenTestBase;
import app.recipe.Ingredient2;
import app.recipe.IngredientGroup;
import app.session.SessionManager;
import at.evterel.dampfguide.R;
import at.evterel.dampfguide.views.recipes.RecipeListActivity;
import events.RecipeEvent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The shopping list of a recipe's ingredients (stored locally): tick, delete, share, leave. */
public class ShoppingListActivityTest extends ScreenTestBase {

    @Before
    public void listWithRecipeOne() throws Exception {
        // Clearing first keeps earlier tests' entries out, so group() can rely on index 0 being
        // this recipe's group.
        SessionManager.getInstance().clearShoppingList();
        ApiClient.getInstance().fetchRecipe("1");
        // The recipe is read from the RecipeEvent awaited after the fetch, not taken from
        // fetchRecipe itself.
        SessionManager.getInstance().addRecipeToShoppingList(await(RecipeEvent.class).recipe);
    }

    @Test
    public void tickedIngredientIsStoredAndLeftOutOfTheSharedText() throws Exception {
        ShoppingListActivity shopping = open(new Intent());
        RecyclerView rows = laidOut(shopping.findViewById(R.id.shopping_list_content));
        // Collapsed, the list shows one header row per recipe group, so a single row here.
        assertEquals(1, rows.getChildCount());
        assertEquals("Lachsfilet auf Zitronengemüse", text(rows.getChildAt(0), R.id.titleView));

        // Clicking the header expands it: with, say, 5 ingredients the list then has 6 children,
        // header first.
        click(rows.getChildAt(0));
        laidOut(rows);
        int count = group().getIngredients().size();
        assertEquals(1 + count, rows.getChildCount());
        // Child 1 is the first ingredient under the header; its text is kept to find the same
        // ingredient after ticking.
        String ticked = text(rows.getChildAt(1), R.id.valueView);
        click(rows.getChildAt(1));
        laidOut(rows);

        // stored with status "1" and moved to the end of its group
        Ingredient2 last = (Ingredient2) group().getIngredients().get(count - 1);
        assertEquals(ticked, last.getName());
        assertEquals("1", last.getStatus());
        // Child index count is the last ingredient row because child 0 is the header; its
        // indicator shows the ticked state.
        assertEquals(View.VISIBLE, rows.getChildAt(count).findViewById(R.id.indicatorView).getVisibility());

        // Tab 2 is the one with the share button.
        select(shopping, 2);
        click(shopping.findViewById(R.id.shopping_list_notes_share_button));
        Intent chooser = shadowOf(shopping).getNextStartedActivity();
        // Sharing starts a chooser, so the shared text sits in the intent the chooser wraps under
        // EXTRA_INTENT.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Lachsfilet auf Zitronengemüse\n - "));
        // Each listed item appears as " name\n", so the absence of " ticked\n" shows the ticked
        // ingredient was left out.
        assertFalse(text, text.contains(" " + ticked + "\n"));
    }

    @Test
    public void markedGroupIsDeleted() throws Exception {
        ShoppingListActivity shopping = open(new Intent());
        // Tab 1 is where rows are marked and the done button deletes the marked ones.
        select(shopping, 1);
        RecyclerView rows = laidOut(shopping.findViewById(R.id.shopping_list_content));
        click(rows.getChildAt(0));
        click(shopping.findViewById(R.id.shopping_list_done_button));

        // Deleting the only group empties both the stored list and the shown rows.
        assertEquals(0, SessionManager.getInstance().getShoppingList().size());
        assertEquals(0, laidOut(rows).getChildCount());
    }

    @Test
    public void buttonGoesToTheRecipesOrBackToTheRecipe() throws Exception {
        // Without extras the button starts RecipeListActivity and finishes this screen.
        ShoppingListActivity fromMenu = open(new Intent());
        click(fromMenu.findViewById(R.id.shopping_list_browse_recipes_fab));
        assertEquals(RecipeListActivity.class.getName(),
                shadowOf(fromMenu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(fromMenu.isFinishing());

        // With the "startFromRecipe" extra the same button starts nothing; it sets RESULT_OK and
        // finishes, handing control back to the screen that started it.
        ShoppingListActivity fromRecipe = open(new Intent().putExtra("startFromRecipe", "1"));
        click(fromRecipe.findViewById(R.id.shopping_list_browse_recipes_fab));
        assertEquals(Activity.RESULT_OK, shadowOf(fromRecipe).getResultCode());
        assertTrue(fromRecipe.isFinishing());
    }

    /**
     * Callers pass an Intent holding only extras; putExtras copies them onto an explicit Intent
     * for the activity.
     */
    private ShoppingListActivity open(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShoppingListActivity.class).putExtras(extras);
        return startScreen(ShoppingListActivity.class, intent).get();
    }

    private static IngredientGroup group() {
        return (IngredientGroup) SessionManager.getInstance().getShoppingList().get(0);
    }

    private static void select(ShoppingListActivity shopping, int tab) {
        ((TabLayout) shopping.findViewById(R.id.shopping_list_tab_layout)).getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
