/*
 * Exercises NewsListActivity and NewsDetailsActivity under Robolectric against the server that
 * BackendTestBase runs. Every test starts with an empty news list in RecipeCache, which makes the
 * list fetch from the server; a test that puts articles there first sees them shown without a
 * request. The public static helpers idle the main looper, lay a RecyclerView out by hand, return
 * its bound rows and tap through ClickGuard. They take any list or view, so they are not tied to
 * the news screens.
 */
package at.evterel.dampfguide.views.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.api.BackendTestBase;
import app.event.NewsUpdateEvent;
import app.recipe.Article2;
import app.session.SessionManager;
import at.evterel.dampfguide.R;
import at.evterel.dampfguide.views.videos.YoutubeVideoPlayerActivity;
import cache.RecipeCache;
import util.ClickGuard;
import util.PrefUtils;

/**
 * News (home tile "News"): the list loads v1/news from the replacement server, marks the first N
 * articles as new (N = the stored news badge count), and a tap opens the detail pager there.
 */
public class NewsScreensTest extends BackendTestBase {

    @Before
    public void emptyCache() {
        // RecipeCache is a singleton that keeps its contents between tests; an empty list here is
        // what makes each list screen load from the server.
        RecipeCache.getInstance().setNews(new ArrayList<Article2>());
    }

    @Test
    public void listLoadsHeadlinesWithNewMarksAndBackResetsTheBadge() throws Exception {
        // A stored count of 2 marks the first two rows as new and leaves the third without a mark.
        SessionManager.getInstance().setBadgeNewsCount(2);
        // setup takes the activity through create, start, resume and visible, and its load posts
        // the event awaited next.
        NewsListActivity activity = Robolectric.buildActivity(NewsListActivity.class).setup().get();
        assertEquals("0", await(NewsUpdateEvent.class).status);
        RecyclerView list = laidOut(activity.findViewById(R.id.recyclerNewsList));

        // The server sends three articles, which fill the whole list.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Neue Rezepte im Herbst", text(row(list, 0), R.id.titleview));
        assertEquals("Ein Menü in einem Gang", text(row(list, 1), R.id.subtitle));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.badge_indicator).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.badge_indicator).getVisibility());
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.badge_indicator).getVisibility());

        // Back sets the count to zero both in the preferences and in the session, and finishes the
        // list.
        activity.onBackPressed();
        // The default of -1 tells a missing key apart from a stored zero.
        assertEquals(0, PrefUtils.getInt(RuntimeEnvironment.getApplication(), "KEY_BADGE_NEWS_COUNT", -1));
        assertEquals(0, SessionManager.getInstance().getBadgeNewsCount());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapOpensTheDetailsAtThatArticle() throws Exception {
        NewsListActivity list = Robolectric.buildActivity(NewsListActivity.class).setup().get();
        await(NewsUpdateEvent.class);
        // Row 1 is the second article, and the intent carries its position under "pos".
        click(row(laidOut(list.findViewById(R.id.recyclerNewsList)), 1));

        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(NewsDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("pos", -1));

        // The details screen is built from that same intent and opens its pager at the position
        // passed.
        NewsDetailsActivity details = Robolectric.buildActivity(NewsDetailsActivity.class, opened).setup().get();
        idle();
        ViewPager pager = details.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        // instantiateItem returns the fragment already created for page 1, whose view holds the
        // title and subtitle.
        View page = ((Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, 1)).getView();
        assertEquals("Garen auf mehreren Ebenen", text(page, R.id.detail_page_title));
        assertEquals("Ein Menü in einem Gang", text(page, R.id.detail_page_subtitle));

        // the article's media: its first image, the YouTube tile, the second image
        ViewPager2 media = page.findViewById(R.id.detail_page_media);
        assertEquals(3, media.getAdapter().getItemCount());
        // Jumping without animation to the second media page and then idling binds the YouTube
        // tile.
        media.setCurrentItem(1, false);
        idle();
        // ViewPager2 keeps its pages in an inner RecyclerView, its first child; tapping row 1 of
        // it starts the player with the video address under "url".
        click(row(laidOut((RecyclerView) media.getChildAt(0)), 1));
        Intent player = shadowOf(details).getNextStartedActivity();
        assertEquals(YoutubeVideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("https://www.youtube.com/watch?v=mnoPQR24680", player.getStringExtra("url"));
    }

    @Test
    public void cachedNewsShowWithoutRequestAndPullToRefreshReloads() throws Exception {
        ArrayList<Article2> cached = new ArrayList<Article2>();
        // An article built from JSON with nothing but a headline is enough for the list row.
        cached.add(new Article2(new JSONObject().put("headline", "Aus dem Zwischenspeicher")));
        RecipeCache.getInstance().setNews(cached);
        NewsListActivity activity = Robolectric.buildActivity(NewsListActivity.class).setup().get();
        // Nothing is awaited here, because cached news are shown without a request.
        idle();
        RecyclerView list = laidOut(activity.findViewById(R.id.recyclerNewsList));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Aus dem Zwischenspeicher", text(row(list, 0), R.id.titleview));

        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipeNewsList);
        // SwipeRefreshLayout has no public way to fire its listener, so the private mListener
        // field is read by reflection and called as a pull would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Turning the spinner on first lets the test check that the finished reload turns it off.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The refresh fetches again, and the three server articles replace the single cached one.
        assertEquals("0", await(NewsUpdateEvent.class).status);
        idle();
        assertEquals(3, laidOut(list).getAdapter().getItemCount());
        assertEquals(false, refresh.isRefreshing());
    }

    @Test
    public void failedLoadShowsTheMessageAndAnEmptyList() throws Exception {
        // ownsServer must hold before the shared server is stopped; the finally block starts it
        // again so later tests can still reach it.
        assertTrue("needs port 18080 to itself", ownsServer());
        stopServer();
        try {
            NewsListActivity activity = Robolectric.buildActivity(NewsListActivity.class).setup().get();
            NewsUpdateEvent event = await(NewsUpdateEvent.class);
            idle();
            // The toast shows the message carried by the failed event.
            assertEquals(event.message, ShadowToast.getTextOfLatestToast());
            assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerNewsList)).getAdapter().getItemCount());
        } finally {
            startServer();
        }
    }

    public static void idle() {
        // Runs everything already due on the main looper without moving its clock on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static RecyclerView laidOut(RecyclerView list) {
        idle();
        // A fixed 480 by 2000 measure and layout binds the rows that fit, so
        // findViewHolderForAdapterPosition can return them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    public static View row(RecyclerView list, int position) {
        // Throws a NullPointerException when that position is not bound, as in a list that was
        // never laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The list one row high and without spare views, scrolled until that row is bound: the rows
     *  scrolled out are rebound to the rows scrolled in. */
    public static View rowScrolledInto(RecyclerView list, int position) {
        // With no item view cache, every row scrolled out goes straight back to the pool, so
        // reaching a far position rebinds recycled views.
        list.setItemViewCacheSize(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 100);
        // Scrolls 20 pixels at a time, at most 100 times or 2000 pixels in all, and stops as soon
        // as the row is bound; if it never is, row throws.
        for (int i = 0; i < 100 && list.findViewHolderForAdapterPosition(position) == null; i++) {
            list.scrollBy(0, 20);
        }
        return row(list, position);
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** A tap that ClickGuard lets through (it drops taps within 500 ms of the last one). */
    public static void click(View view) throws Exception {
        // Zeroing the static last-tap time makes the guard treat this tap as long after the last
        // one, whatever the clock shows.
        Field last = ClickGuard.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        view.performClick();
        // Idling after the tap runs the work it posted, such as starting the next screen.
        idle();
    }
}
