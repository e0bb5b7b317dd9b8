/*
 * Tests the knowledge screens on the cooking-program cache: the category list with its new markers
 * and its extra FAQ entry, the article list of one category, and two article-detail screens.
 * Categories come through CategoriesResultEvent, either started by the list itself or loaded by
 * loadCategories before the article screens open. The last badge check set in the setup is the
 * time against which articles count as new. Back on the category list clears the basics badge and
 * all new flags. The row, layout and click helpers come from NewsScreensTest.
 */
package at.evterel.dampfguide.views.knowledge;

import static at.evterel.dampfguide.views.news.NewsScreensTest.click;
import static at.evterel.dampfguide.views.news.NewsScreensTest.idle;
import static at.evterel.dampfguide.views.news.NewsScreensTest.laidOut;
import static at.evterel.dampfguide.views.news.NewsScreensTest.row;
import static at.evterel.dampfguide.views.news.NewsScreensTest.rowScrolledInto;
import static at.evterel.dampfguide.views.news.NewsScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.DrawableImageViewTarget;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.api.ApiClient;
import app.api.BackendTestBase;
import app.recipe.Article;
import app.recipe.CookingProgram;
import app.session.SessionManager;
import at.evterel.dampfguide.R;
import at.evterel.dampfguide.views.faq.FaqCategoriesListActivity;
import at.evterel.dampfguide.views.videos.LocalVideoPlayerActivity;
import cache.RecipeCache;
import events.CategoriesResultEvent;
import util.PrefUtils;

/**
 * Basic knowledge (home tile "Knowledge"): categories from v1/steam-cooking-categories with a
 * marker for new articles (newer than the last badge check), the articles of a category, and an
 * article's details. The loader's own last entry opens the FAQ.
 */
public class KnowledgeScreensTest extends BackendTestBase {

    @Before
    public void lastBadgeCheckAndEmptyCache() {
        // as BadgeLoader leaves it: the time of the last check is the reference for "new"
        SessionManager.getInstance().setLastBadgeCheck("2025-06-01 00:00:00");
        // An empty cache makes the category list fetch from the server, so the await in each test
        // has an event to wait for.
        RecipeCache.getInstance().setSteamCookingCategories(new ArrayList<CookingProgram>());
    }

    @Test
    public void categoriesLoadWithNewMarkersAndTheLastEntryOpensTheFaq() throws Exception {
        KnowledgeCategoryListActivity activity = Robolectric.buildActivity(KnowledgeCategoryListActivity.class).setup().get();
        assertEquals("0", await(CategoriesResultEvent.class).status);
        RecyclerView list = laidOut(activity.findViewById(R.id.recipe_list));

        // The adapter holds four rows, one more than the categories checked by title; row 3 is the
        // entry that opens the FAQ.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Grundlagen", text(row(list, 0), R.id.cardTitleView));
        assertEquals("Pflege und Reinigung", text(row(list, 2), R.id.cardTitleView));
        // Rows 0 and 1 show the status icon because their categories have articles newer than the
        // check time of 2025-06-01, and row 2 has none.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.cardStatusIcon).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.cardStatusIcon).getVisibility());
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.cardStatusIcon).getVisibility());

        // The FAQ row must start FaqCategoriesListActivity, and a category row must start
        // KnowledgeListActivity with its row index as "pos".
        click(row(list, 3));
        assertEquals(FaqCategoriesListActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        click(row(list, 1));
        Intent category = nextStarted(activity);
        assertEquals(KnowledgeListActivity.class.getName(), category.getComponent().getClassName());
        assertEquals(1, category.getIntExtra("pos", -1));
    }

    @Test
    public void theSearchCardKeepsItsIconWhenTheImageOfTheCardItsRowShowedArrives() throws Exception {
        // cards whose images this run has not loaded yet, and the search card with its own icon
        ArrayList<CookingProgram> programs = new ArrayList<CookingProgram>();
        // Each card gets a server image that no earlier test has loaded, so its load is still open
        // when its row is reused for the search card.
        for (String name : new String[]{"rebind-a", "rebind-b", "rebind-c"}) {
            programs.add(new CookingProgram(new JSONObject().put("name", name).put("image", SERVER + "img/" + name + ".png")));
        }
        // The search card has an empty image address and a local drawable, which the row must keep
        // even after an image for an earlier card arrives.
        programs.add(new CookingProgram("Suche", "", R.drawable.im_searchbig));
        RecipeCache.getInstance().setSteamCookingCategories(programs);
        // started, not yet shown: the rows are bound only by the layout below
        KnowledgeCategoryListActivity activity = Robolectric.buildActivity(KnowledgeCategoryListActivity.class).create().start().get();
        // No setup() here, so the screen is created and started but not yet laid out, and its rows
        // are bound only by rowScrolledInto.
        RecyclerView list = activity.findViewById(R.id.recipe_list);

        // a screen one card high, scrolled to the end before any image arrives: the last row
        // scrolled in is the search card
        ImageView search = rowScrolledInto(list, 3).findViewById(R.id.cardImageView);
        // whatever load the row still holds has ended
        Request pending = new DrawableImageViewTarget(search).getRequest();
        // Waits up to 500 rounds of 20 ms, about ten seconds, for the Glide request still attached
        // to the image view, idling the looper each round so its result is delivered.
        for (int i = 0; i < 500 && pending != null && pending.isRunning(); i++) {
            idle();
            Thread.sleep(20);
        }
        // One more idle delivers a result that arrived in the last round before the drawable is
        // compared.
        idle();
        // Comparing constant states checks that the view still shows the im_searchbig resource,
        // even though getDrawable gives a different instance.
        assertEquals(activity.getDrawable(R.drawable.im_searchbig).getConstantState(), search.getDrawable().getConstantState());
    }

    @Test
    public void backResetsTheBasicsBadgeAndTheNewFlags() throws Exception {
        // A basics badge count above zero is set, so the back press has something to reset.
        SessionManager.getInstance().setBadgeBasicsCount(3);
        KnowledgeCategoryListActivity activity = Robolectric.buildActivity(KnowledgeCategoryListActivity.class).setup().get();
        await(CategoriesResultEvent.class);
        idle();

        activity.onBackPressed();
        // Zero is read back from the preferences under KEY_BADGE_BASICS_COUNT; the default -1
        // would show that the key was never written.
        assertEquals(0, PrefUtils.getInt(RuntimeEnvironment.getApplication(), "KEY_BADGE_BASICS_COUNT", -1));
        for (CookingProgram program : RecipeCache.getInstance().getPrograms()) {
            assertFalse(program.isSteamed());
            // A category's steps hold Articles, and no article may still carry its scheduled flag
            // after back.
            for (Object article : program.getSteps()) {
                assertFalse(((Article) article).isScheduled());
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void articlesOfACategoryAndATapClearsTheNewFlagAndOpensTheDetails() throws Exception {
        // Fills the cache before the article list opens; the list reads category "pos" 0 from it
        // and does not fetch again.
        loadCategories();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), KnowledgeListActivity.class).putExtra("pos", 0);
        KnowledgeListActivity activity = Robolectric.buildActivity(KnowledgeListActivity.class, start).setup().get();
        RecyclerView list = laidOut(activity.findViewById(R.id.recycler_view_kltc));

        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Was ist Dampfgaren?", text(row(list, 0), R.id.item_textitem_title));
        // Article 0 shows no check icon and article 1 shows one; the icon follows the article's
        // new flag.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.item_textitem_checkicon).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.item_textitem_checkicon).getVisibility());

        // The tap must clear the new flag of article 1 and of its category, and start details with
        // the category and item indices.
        click(row(list, 1));
        Intent details = nextStarted(activity);
        assertEquals(KnowledgeDetailsActivityV2.class.getName(), details.getComponent().getClassName());
        assertEquals(0, details.getIntExtra("category", -1));
        assertEquals(1, details.getIntExtra("item", -1));
        CookingProgram basics = RecipeCache.getInstance().getPrograms().get(0);
        assertFalse(((Article) basics.getSteps().get(1)).isScheduled());
        assertFalse(basics.isSteamed());
        // The list is laid out again so that row 1 is rebound and shows the cleared flag with its
        // icon GONE.
        assertEquals(View.GONE, row(laidOut(list), 1).findViewById(R.id.item_textitem_checkicon).getVisibility());
    }

    @Test
    public void articleDetailsShowTheTextAndTheVideoTileOpensThePlayer() throws Exception {
        loadCategories();
        // Category 0, article 1 opens the second basics article; the texts are read through the
        // content root because the helper takes a view.
        KnowledgeDetailsActivityV2 activity = details(0, 1);
        assertEquals("Die richtige Ebene", text(activity.findViewById(android.R.id.content), R.id.textv_knowledge2_title));
        assertEquals("Einschubhöhen", text(activity.findViewById(android.R.id.content), R.id.textv_knowledge2_title_extra));
        assertTrue(text(activity.findViewById(android.R.id.content), R.id.textv_knowledge2_description_plain).startsWith("Ebene 1 ist die unterste."));

        // the media: the video's image, then the hosted video (video_path: the local player)
        ViewPager2 media = activity.findViewById(R.id.viewpager_knowledge2_images);
        // The media pager has two pages, the video's image and the video; the page is set without
        // animation so the tap can follow at once.
        assertEquals(2, media.getAdapter().getItemCount());
        media.setCurrentItem(1, false);
        // A ViewPager2's first child is its internal RecyclerView, so the row for page 1 is found
        // through it.
        click(row(laidOut((RecyclerView) media.getChildAt(0)), 1));
        Intent player = nextStarted(activity);
        assertEquals(LocalVideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // A video given by path opens the local player with a URL that ends with the hosted file's
        // path.
        assertTrue(player.getStringExtra("url").endsWith("/media/levels.mp4"));
    }

    @Test
    public void anItemPastTheEndShowsTheLastArticle() throws Exception {
        loadCategories();
        // Item 7 is past the end of category 1, and the screen falls back to that category's last
        // article.
        KnowledgeDetailsActivityV2 activity = details(1, 7);
        assertEquals("Gemüse blanchieren", text(activity.findViewById(android.R.id.content), R.id.textv_knowledge2_title));
    }

    @Test
    public void oldDetailsPagerOpensAtTheChosenArticle() throws Exception {
        loadCategories();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), KnowledgeDetailsActivity.class)
                .putExtra("category", 0).putExtra("item", 1);
        KnowledgeDetailsActivity activity = Robolectric.buildActivity(KnowledgeDetailsActivity.class, start).setup().get();
        idle();
        ViewPager pager = activity.findViewById(R.id.viewpager_knowledgeDetails);
        // The older pager holds the two articles of category 0 and opens at item 1;
        // instantiateItem gives that page's fragment, so its title can be read.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        View page = ((Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, 1)).getView();
        assertEquals("Die richtige Ebene", text(page, R.id.detail_page_title));
    }

    /**
     * Fetches the categories straight through ApiClient and waits for a successful
     * CategoriesResultEvent, so the cache is filled before a screen opens.
     */
    private void loadCategories() throws Exception {
        ApiClient.getInstance().fetchSteamCookingCategories();
        assertEquals("0", await(CategoriesResultEvent.class).status);
    }

    /**
     * Builds the new details screen for a category and item index and idles the looper, so the
     * texts are set before it returns.
     */
    private static KnowledgeDetailsActivityV2 details(int category, int item) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), KnowledgeDetailsActivityV2.class)
                .putExtra("category", category).putExtra("item", item);
        KnowledgeDetailsActivityV2 activity = Robolectric.buildActivity(KnowledgeDetailsActivityV2.class, start).setup().get();
        idle();
        return activity;
    }

    /**
     * Returns null when no activity was started since the last call.
     */
    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
