/*
 * Runs one logged-in flow against the stub server: the login must succeed before the cookbook
 * calls, which need the session token it stores.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cache.RecipeCache;
import app.recipe.Recipe2;
import app.session.SessionManager;
import events.CookbookAddedEvent;
import events.LoginResultEvent;
import events.UpdateRecipeNoteRequest;

import org.junit.Test;

import java.util.ArrayList;

/** Email login (LoginRequest2), then add to and list the cookbook (AddRecipeToCookbookRequest, CookbookLoader). */
public class CookbookRequestsTest extends BackendTestBase {

    @Test
    public void loginThenAddAndListCookbook() throws Exception {
        // The stub server accepts this account and password.
        ApiClient.getInstance().login("demo@mail.example", "secret1");
        assertEquals("0", await(LoginResultEvent.class).status);
        assertTrue(SessionManager.getInstance().isLoggedIn());

        ApiClient.getInstance().addRecipeToCookbook("3");
        assertEquals("0", await(CookbookAddedEvent.class).status);

        ApiClient.getInstance().fetchCookbook();
        // The cookbook listing reports through UpdateRecipeNoteRequest and refreshes the
        // RecipeCache list read below.
        assertEquals("0", await(UpdateRecipeNoteRequest.class).status);
        ArrayList<String> ids = new ArrayList<String>();
        for (Recipe2 recipe : RecipeCache.getInstance().getMyRecipes()) {
            ids.add(recipe.getId());
        }
        // The id list is the failure message, so a miss shows what came back.
        assertTrue(ids.toString(), ids.contains("3"));
    }
}
