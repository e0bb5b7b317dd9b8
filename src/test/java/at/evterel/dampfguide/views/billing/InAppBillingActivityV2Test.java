/*
 * Logs the demo user in, loads recipe 2 and opens the buy screen for it. It then sends a forged
 * store purchase broadcast and taps a package, and checks that no purchase is recorded and that
 * closing the screen cancels. Before each test the SessionManager singleton and ClickGuard's
 * static click time are reset by reflection, so nothing from earlier tests carries over.
 */
package at.evterel.dampfguide.views.billing;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import app.api.ApiClient;
import app.api.BackendTestBase;
import app.recipe.Recipe2;
import app.session.SessionManager;
import at.evterel.dampfguide.AppApplication;
import at.evterel.dampfguide.R;
import events.LoginResultEvent;
import events.RecipeEvent;
import util.ClickGuard;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/** The buy screen as the locked recipe opens it: with no store on the device nothing is bought. */
public class InAppBillingActivityV2Test extends BackendTestBase {

    @Before
    public void freshSession() throws Exception {
        // a new process: the session knows only the (empty) preferences
        Field field = SessionManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        SessionManager.getInstance().attach((AppApplication) RuntimeEnvironment.getApplication());
        // ClickGuard's last click time is static and shared across tests in the process; zeroing
        // it means an earlier test's click has no effect on the clicks here.
        Field lastClick = ClickGuard.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
    }

    @Test
    public void withoutStoreNoPurchaseAndRecipeStaysLocked() throws Exception {
        ApiClient.getInstance().login("demo@mail.example", "secret1");
        assertEquals("0", await(LoginResultEvent.class).status);
        ApiClient.getInstance().fetchRecipe("2");
        Recipe2 recipe = await(RecipeEvent.class).recipe;
        // The fetched recipe is put into the session before the buy screen starts.
        SessionManager.getInstance().setRecipe(recipe);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InAppBillingActivityV2.class)
                .putExtra("id", "2");
        InAppBillingActivityV2 activity = Robolectric.buildActivity(InAppBillingActivityV2.class, intent)
                .setup().get();
        // Runs the work the activity posted during setup.
        shadowOf(getMainLooper()).idle();

        // Even a purchase report in the store's own broadcast buys nothing: with no billing key its
        // signature can't be checked, and no store is there to acknowledge it.
        activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED")
                .putExtra("RESPONSE_CODE", 0)
                .putStringArrayListExtra("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(Collections.singletonList(
                        "{\"orderId\":\"o-1\",\"productId\":\"recipe_2\",\"purchaseToken\":\"t-1\","
                                + "\"purchaseState\":0,\"acknowledged\":false}")))
                .putStringArrayListExtra("INAPP_DATA_SIGNATURE_LIST",
                        new ArrayList<String>(Collections.singletonList("c2lnbmF0dXJl"))));
        // One second of looper time for the broadcast to be delivered and handled.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.package_daily).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The screen stays open, no single purchase of "2" or active purchase is recorded, and the
        // recipe is not marked as favorite.
        assertFalse(activity.isFinishing());
        assertFalse(SessionManager.getInstance().hasSinglePurchase("2"));
        assertFalse(SessionManager.getInstance().hasActivePurchase());
        assertFalse(recipe.isFavorite());

        activity.findViewById(R.id.close_button2).performClick();
        assertTrue(activity.isFinishing());
        // Closing without a purchase finishes the screen with RESULT_CANCELED, and the recipe is
        // still not a favorite.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertFalse(recipe.isFavorite());
    }
}
