/*
 * Exercises RecipeDetailsActivity with Robolectric for recipe 1 on the test server. open fetches
 * the recipe, hands it over through SessionManager and builds the activity, and the tests then
 * drive its tabs, lists and dialogs. setUp resets the server and empties the session and
 * RecipeCache; tearDown takes any created activity through pause, stop and destroy. Waiting
 * happens in two ways: await for events the backend posts, and idle, which moves the main looper's
 * clock 600 ms so posted work, animations and the tap guard's interval pass. The values asserted,
 * such as amounts, counts and averages, are the ones the test server returns for this recipe.
 */
package at.evterel.dampfguide.views.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;

import app.api.ApiClient;
import app.api.BackendTestBase;
import app.event.MessageEvent;
import app.recipe.IngredientGroup;
import app.recipe.MediaItem;
import app.recipe.Recipe2;
import app.session.SessionManager;
import app.ui.list.GalleryAdapter;
import app.ui2.ThemeConstants;
import at.evterel.dampfguide.R;
import at.evterel.dampfguide.views.features.OvenFeatureDetailsActivity;
import at.evterel.dampfguide.views.shoppinglist.ShoppingListActivity;
import cache.RecipeCache;
import events.CookbookAddedEvent;
import events.DeleteResultEvent;
import events.FavoriteRecipeRequest;
import events.FetchCommentsRequest;
import events.LoginResultEvent;
import events.RecipeEvent;
import events.UpdateRecipeNoteRequest;
import util.EventBusRegistry;

/**
 * The details of a free recipe (1), opened as the recipe lists open them: the recipe fetched from
 * the server is put into SessionManager and RecipeDetailsActivity is started.
 */
public class RecipeDetailsActivityTest extends BackendTestBase {

    /**
     * It is static, so it keeps growing across the class's tests, and the n-th test idles n hours
     * in setUp.
     */
    private static int testCount = 0;
    /**
     * Set by open and left null in tests that never open the screen, which is why tearDown checks
     * it.
     */
    private ActivityController<RecipeDetailsActivity> controller;
    private RecipeDetailsActivity activity;

    @Before
    public void setUp() throws Exception {
        // The POST to the reset path must answer 200 before anything else runs, so the cookbook,
        // note and rating tests start from the server's first state.
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + "__reset").openConnection();
        c.setRequestMethod("POST");
        assertEquals(200, c.getResponseCode());
        SessionManager.getInstance().logout();
        // The cache is cleared so cookbook entries and allergen groups from an earlier test do not
        // show up here.
        RecipeCache.getInstance().clear();
        // the double-tap guard keeps its last tap (static) across tests, while the clock starts
        // anew in each: every test starts an hour later than the one before
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(++testCount));
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private void login() throws Exception {
        ApiClient.getInstance().login("demo@mail.example", "secret1");
        assertEquals("0", await(LoginResultEvent.class).status);
    }

    private void open(String id) throws Exception {
        // fetchRecipe posts a RecipeEvent carrying the recipe; it goes into SessionManager before
        // setup because the activity takes it from there on create.
        ApiClient.getInstance().fetchRecipe(id);
        Recipe2 recipe = await(RecipeEvent.class).recipe;
        SessionManager.getInstance().setRecipe(recipe);
        controller = Robolectric.buildActivity(RecipeDetailsActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private void idle() {
        // 600 ms is longer than the tap guard's interval, so a tap right after an idle always gets
        // through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** A tap after the double-tap guard's interval. */
    private void tap(int id) {
        // Idling before the tap lets the guard's interval pass, and idling after it runs what the
        // tap posted.
        idle();
        activity.findViewById(id).performClick();
        idle();
    }

    private View row(int listId, int row) {
        RecyclerView list = activity.findViewById(listId);
        // An exact width of 1080 with an unspecified height lets the list measure to its full
        // content, so rows far down are bound rather than cut off.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(row).itemView;
    }

    private String rowText(int listId, int row, int textId) {
        return ((TextView) row(listId, row).findViewById(textId)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void selectTab(int position) {
        TabLayout tabs = activity.findViewById(R.id.recipe_details_tab_layout);
        // Selecting a tab and idling lets its page build its lists before they are read.
        tabs.getTabAt(position).select();
        idle();
    }

    @Test
    public void showsTheRecipeAndRescalesTheIngredientsWithTheServings() throws Exception {
        open("1");

        assertEquals("Lachsfilet auf Zitronengemüse", text(R.id.tv_title));
        assertEquals("2 Portionen", text(R.id.tv_servings));
        // Row 0 of the ingredient list shows the first amount for the recipe's two servings.
        assertEquals("300 g", rowText(R.id.rv_steps, 0, R.id.item_primary));

        // One more serving scales the amounts by 3/2: 300 × 3 / 2 = 450 g.
        tap(R.id.tv_servings_increase);

        assertEquals("3 Portionen", text(R.id.tv_servings));
        assertEquals("450 g", rowText(R.id.rv_steps, 0, R.id.item_primary));
    }

    @Test
    public void stepByStepReadsATappedStepAloudAndOpensTheSteamingFunction() throws Exception {
        open("1");
        // Tab 2 holds the step-by-step list.
        selectTab(2);

        // rows: preparation, ingredients section, steps section, steaming-function section and
        // function, ...; opening the steps section lists the steps after it
        row(R.id.stepsRecycler, 2).performClick();
        // After the tap the steps are inserted right after their section, so the first step sits
        // at row 3.
        idle();
        assertEquals("Karotten und Zucchini in feine Streifen schneiden.",
                rowText(R.id.stepsRecycler, 3, R.id.txt_name));
        // The link view of a step row reads its text aloud, and ShadowTextToSpeech keeps the last
        // instance and what it spoke.
        row(R.id.stepsRecycler, 3).findViewById(R.id.txt_link).performClick();
        assertEquals("Karotten und Zucchini in feine Streifen schneiden.",
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        idle();
        // With the three steps open the rows run preparation 0, ingredients 1, steps section 2,
        // steps 3 to 5, function section 6 and function 7, so row 7 is the steaming function,
        // whose tap starts its details with id "1".
        row(R.id.stepsRecycler, 7).performClick();
        Intent feature = shadowOf(activity).getNextStartedActivity();
        assertEquals(OvenFeatureDetailsActivity.class.getName(), feature.getComponent().getClassName());
        assertEquals("1", feature.getStringExtra("id"));
    }

    @Test
    public void anOpenedNoteStaysOpenWhenTheStepsAboveItOpen() throws Exception {
        open("1");
        selectTab(2);
        RecyclerView list = activity.findViewById(R.id.stepsRecycler);
        // The first row of view type 6 is taken as the note row.
        int note = 0;
        while (list.getAdapter().getItemViewType(note) != 6) {
            note++;
        }
        // Its toggle opens the note before the steps above it are unfolded.
        row(R.id.stepsRecycler, note).findViewById(R.id.txt_toggle).performClick();
        idle();

        // the three steps are listed above the note
        row(R.id.stepsRecycler, 2).performClick();
        idle();
        // The three inserted steps move the note down by three, and it must still show its
        // subtitle, so the open state has to follow the row and not its old position.
        View moved = row(R.id.stepsRecycler, note + 3);
        assertEquals("Alles wird gemeinsam in einem Garbehälter gedämpft.", ((TextView) moved.findViewById(R.id.txt_toggle_subtitle)).getText().toString());
        assertEquals(View.VISIBLE, moved.findViewById(R.id.txt_toggle_subtitle).getVisibility());
    }

    @Test
    public void addToShoppingListStoresTheRecipesIngredientsAndOpensTheList() throws Exception {
        open("1");

        // The tap stores the ingredients and starts the shopping list at once.
        tap(R.id.tv_add_to_shopping_list);

        ArrayList list = SessionManager.getInstance().getShoppingList();
        assertEquals(1, list.size());
        IngredientGroup group = (IngredientGroup) list.get(0);
        assertEquals("1", group.getId());
        // Recipe 1 becomes one ingredient group under its own id with five ingredients.
        assertEquals(5, group.getIngredients().size());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShoppingListActivity.class.getName(), next.getComponent().getClassName());
        // The list screen gets the recipe's id under "startFromRecipe".
        assertEquals("1", next.getStringExtra("startFromRecipe"));
    }

    @Test
    public void addToCookbookAsTheDemoUser() throws Exception {
        // Logging in is what makes the add-to-cookbook button visible.
        login();
        open("1");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_add_to_cookbook).getVisibility());

        tap(R.id.tv_add_to_cookbook);

        // Adding posts the cookbook event and then an UpdateRecipeNoteRequest, each awaited in
        // turn.
        assertEquals("0", await(CookbookAddedEvent.class).status);
        assertEquals("0", await(UpdateRecipeNoteRequest.class).status);
        idle();
        // Once the recipe is in the cookbook, the button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_add_to_cookbook).getVisibility());
        boolean inCookbook = false;
        // The cookbook in RecipeCache must now hold recipe 1.
        for (Recipe2 recipe : RecipeCache.getInstance().getMyRecipes()) {
            inCookbook |= recipe.getId().equals("1");
        }
        assertTrue(inCookbook);
    }

    @Test
    public void savedNoteIsShownAfterTheReload() throws Exception {
        login();
        open("1");

        // The header's menu button opens the note dialog.
        tap(R.id.recipe_header_button_menu);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_note_text)).setText("Mit Forelle probiert");
        idle();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // not yet in the cookbook: added first, then the note is sent and the recipe reloaded
        assertEquals("0", await(CookbookAddedEvent.class).status);
        // The note's answer arrives as a DeleteResultEvent, and the reloaded recipe then carries
        // the note text.
        assertEquals("0", await(DeleteResultEvent.class).status);
        assertEquals("Mit Forelle probiert", await(RecipeEvent.class).recipe.getNote());
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("Mit Forelle probiert", text(R.id.tv_note_text));
    }

    @Test
    public void aPickedNotePhotoIsUploadedAndShownAfterTheReload() throws Exception {
        login();
        open("1");
        // a gallery app to pick from, and the picture it returns
        addGallery(activity);
        // A real 40 by 30 PNG is written to the cache directory so the activity has a picture it
        // can read and upload.
        File picture = new File(activity.getCacheDir(), "pasta.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The header's close button starts the picker for a result; its intent is read back, and
        // receiveResult hands over the file's Uri as a gallery would.
        tap(R.id.recipe_header_button_close);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        assertEquals("0", await(CookbookAddedEvent.class).status);
        assertEquals("0", await(DeleteResultEvent.class).status);
        Recipe2 reloaded = await(RecipeEvent.class).recipe;
        // After the reload the note has one image, and the gallery shows it from a server address
        // starting with http rather than from the local file.
        assertEquals(1, reloaded.getNoteImages().size());
        idle();
        RecyclerView photos = activity.findViewById(R.id.rv_photos);
        assertEquals(1, photos.getAdapter().getItemCount());
        assertTrue(((MediaItem) ((GalleryAdapter) photos.getAdapter()).getItems().get(0)).getImage().startsWith("http"));
    }

    @Test
    public void reviewsLoadAndAPostedRatingAppearsAfterTheRefetch() throws Exception {
        login();
        open("1");
        // Tab 4 holds the reviews, which load when the tab is shown.
        selectTab(4);
        assertEquals("0", await(FetchCommentsRequest.class).code);
        idle();
        // The average before this test's rating is 4.5.
        assertEquals("4.5", text(R.id.averageText));

        ((RatingBar) activity.findViewById(R.id.ratingBar)).setRating(3);
        ((EditText) activity.findViewById(R.id.commentEdit)).setText("Gut, aber etwas mehr Salz");
        tap(R.id.submitButton);

        // The answer to the rating comes as a FavoriteRecipeRequest event, and the comments are
        // then fetched again.
        assertEquals("0", await(FavoriteRecipeRequest.class).code);
        assertEquals("0", await(FetchCommentsRequest.class).code);
        idle();
        // The new average is 4, the new review is row 0, and the bar keeps the three stars given.
        assertEquals("4", text(R.id.averageText));
        assertEquals("Gut, aber etwas mehr Salz", rowText(R.id.reviewsRecycler, 0, R.id.tv_note_in_item_review));
        assertEquals(3f, ((RatingBar) activity.findViewById(R.id.ratingBar)).getRating(), 0f);
    }

    @Test
    public void aRatingWithoutStarsIsRejected() throws Exception {
        login();
        open("1");
        selectTab(4);
        await(FetchCommentsRequest.class);
        idle();

        ((EditText) activity.findViewById(R.id.commentEdit)).setText("Ohne Sterne");
        tap(R.id.submitButton);

        // Without stars the submit is turned down with the invalid-rating toast.
        assertEquals(activity.getString(R.string.rating_invalid_text), ShadowToast.getTextOfLatestToast());
        // A fresh fetch still shows 4.5, so nothing was sent to the server.
        ApiClient.getInstance().fetchComments("1");
        await(FetchCommentsRequest.class);
        idle();
        assertEquals("4.5", text(R.id.averageText));
    }

    /** A gallery app to pick from. */
    public static void addGallery(Activity activity) {
        // Robolectric's package manager resolves no intents unless told to, so the pick intent on
        // the image collection gets one matching activity registered.
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "Gallery";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(pick, gallery);
    }

    @Test
    public void aPickedImageThatCannotBeReadShowsTheErrorAndAddsNoPhoto() throws Exception {
        login();
        open("1");
        addGallery(activity);
        // the gallery hands back a picture that is gone by the time it is read
        File gone = new File(activity.getCacheDir(), "gone.png");

        tap(R.id.recipe_header_button_close);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gone)));
        idle();

        // A picture that cannot be read shows the general error toast and adds no photo.
        assertEquals(activity.getString(R.string.msg_erro_general), ShadowToast.getTextOfLatestToast());
        RecyclerView photos = activity.findViewById(R.id.rv_photos);
        assertEquals(0, ((GalleryAdapter) photos.getAdapter()).getItems().size());
    }

    @Test
    public void theAddPhotoTileOfAnEmptyPhotoListOpensThePicker() throws Exception {
        login();
        open("1");
        addGallery(activity);

        idle();
        // With no photos, position 0 of the photo list is the add tile, and tapping it starts the
        // picker for a result.
        row(R.id.rv_photos, 0).performClick();

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
    }

    @Test
    public void anEmptyAllergenListIsNotFetchedAgainAndAgain() throws Exception {
        open("1");
        // Right after open, RecipeCache holds no allergen groups.
        assertEquals(0, RecipeCache.getInstance().getGroups().size());

        // what the allergen fetch posts when the server answers with an empty list
        EventBusRegistry.post(new MessageEvent("0", ""));
        // Two seconds of wall-clock time, idling every 50 ms, rather than only moving the looper
        // clock, so a request answered on another thread would have time to come back.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }

        // a new fetch would have filled the cache with the server's allergens and opened the list
        assertEquals(0, RecipeCache.getInstance().getGroups().size());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void theKeepScreenOnChoiceHoldsWhenTheStepsAreShownAgain() throws Exception {
        // ThemeConstants.registered is a static flag; the finally block sets it back so later
        // tests see false.
        ThemeConstants.registered = true;
        try {
            open("1");
            selectTab(2);

            // With the flag set, the keep-screen-on toggle of the steps tab is on.
            assertTrue(activity.findViewById(R.id.keepScreenOnToggle).getKeepScreenOn());
        } finally {
            ThemeConstants.registered = false;
        }
    }
}
