/*
 * Checks the access rule through Recipe2.isFavorite(), which these tests treat as whether a recipe
 * may be opened. Purchases and the token are written through SessionManager. A fresh
 * SessionManager is then built by resetting its singleton, so the assertions show what survives in
 * the preferences.
 */
package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.recipe.Recipe2;
import at.evterel.dampfguide.AppApplication;

/**
 * Who may open a recipe: a free one anybody; any other only when logged in with a subscription or
 * a single purchase of that recipe, as stored in the preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseAccessTest {

    /**
     * Replaced by freshSession() inside a test to simulate a restart.
     */
    private SessionManager session;

    @Before
    public void setUp() throws Exception {
        session = freshSession();
    }

    /** A new SessionManager, as in a new process: it knows only what the preferences hold. */
    private static SessionManager freshSession() throws Exception {
        // Nulling the static instance makes getInstance() build a new manager, which attach() ties
        // to the Robolectric application and its preferences.
        Field field = SessionManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        SessionManager.getInstance().attach((AppApplication) RuntimeEnvironment.getApplication());
        return SessionManager.getInstance();
    }

    /**
     * An is_free of "1" opens without a login; "0" needs access.
     */
    private static Recipe2 recipe(String id, String isFree) throws Exception {
        return new Recipe2(new JSONObject().put("id", id).put("is_free", isFree)
                .put("display_cooking_time", "20 Min.").put("display_steamcooking_time", "10 Min."));
    }

    @Test
    public void singlePurchaseOpensOnlyThatRecipeAndOnlyWhenLoggedIn() throws Exception {
        Recipe2 bought = recipe("12", "0");
        Recipe2 other = recipe("13", "0");
        assertTrue(recipe("14", "1").isFavorite());

        session.saveSinglePurchase("12", "token-12");
        // A purchase alone is not enough without a token.
        assertFalse(bought.isFavorite());

        session.setToken("user-token");
        assertTrue(bought.isFavorite());
        // The purchase covers only recipe 12.
        assertFalse(other.isFavorite());

        // After the restart the bought recipe still opens, so both the token and the purchase were
        // read back from the preferences.
        session = freshSession();
        assertTrue(session.hasSinglePurchase("12"));
        assertEquals("token-12", session.getSinglePurchase("12").getToken());
        assertTrue(bought.isFavorite());
        assertFalse(other.isFavorite());
    }

    @Test
    public void subscriptionOpensEveryRecipeUntilRemoved() throws Exception {
        Recipe2 locked = recipe("13", "0");
        session.setToken("user-token");
        // The third argument is the purchase date, read back below.
        session.saveSubscription("monthly", "sub-token", 1000L, 0L);
        assertTrue(locked.isFavorite());

        session = freshSession();
        assertTrue(session.hasActivePurchase());
        assertEquals("sub-token", session.getPurchase().getToken());
        assertEquals(1000L, session.getPurchase().getPurchasedDate());

        // Removing a product that was never saved leaves the monthly subscription in place.
        session.removeSubscription("yearly");
        assertTrue(locked.isFavorite());
        session.removeSubscription("monthly");
        assertFalse(locked.isFavorite());
        // The removal is stored too: a new manager finds no active purchase.
        assertFalse(freshSession().hasActivePurchase());
    }
}
