/*
 * Fetches recipe 2 from the stub server and checks both the posted event and the cache.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import cache.RecipeCache;
import events.RecipeEvent;

import org.junit.Test;

/** One recipe by id (RecipeLoader, url + subPath), parsed and cached. */
public class RecipeLoaderTest extends BackendTestBase {

    @Test
    public void loadRecipeDetails() throws Exception {
        ApiClient.getInstance().fetchRecipe("2");
        RecipeEvent event = await(RecipeEvent.class);
        assertEquals("0", event.status);
        assertEquals("Hühnerbrust mit Kräuterkartoffeln", event.recipe.getName());
        // The parsed recipe is cached under its id.
        assertNotNull(RecipeCache.getInstance().getRecipe("2"));
    }
}
