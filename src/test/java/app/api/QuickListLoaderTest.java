/*
 * Puts a filter in the session, asks ApiClient for the quick list and checks that only matching
 * recipes end up in RecipeCache's favorites.
 */
package app.api;

import static org.junit.Assert.assertEquals;

import cache.RecipeCache;
import app.recipe.DifficultyLevel;
import app.recipe.Recipe3;
import app.recipe2.RecipeCollection;
import app.session.SessionManager;
import events.RecipeActionEvent;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;

/** The recipe quick list with the session's filter sent as query parameters (RecipeQuickListLoader). */
public class QuickListLoaderTest extends BackendTestBase {

    /**
     * The session is a singleton, so without this the filter would apply to later tests in the
     * same process.
     */
    @After
    public void clearFilter() {
        SessionManager.getInstance().setRecipeGuide(null);
    }

    @Test
    public void filterByDifficultyAndCalories() throws Exception {
        // Filter: difficulty 1 only and at most 300 kcal; both go to the server as query
        // parameters.
        RecipeCollection guide = new RecipeCollection();
        ArrayList<DifficultyLevel> levels = new ArrayList<DifficultyLevel>();
        levels.add(new DifficultyLevel("1", "leicht"));
        guide.setDifficultyLevels(levels);
        guide.setMaxCalories(300);
        SessionManager.getInstance().setRecipeGuide(guide);

        ApiClient.getInstance().fetchQuickList();
        assertEquals("0", await(RecipeActionEvent.class).status);

        // difficulty 1 is recipes 1 (380 kcal) and 4 (290 kcal); only 4 is within 300 kcal
        ArrayList<String> ids = new ArrayList<String>();
        for (Recipe3 recipe : RecipeCache.getInstance().getFavorites()) {
            ids.add(recipe.getId());
        }
        // Exact match: any extra recipe in the favorites fails the test.
        assertEquals("[4]", ids.toString());
    }
}
