/*
 * Runs the FAQ category and question screens against the replacement server, using the row and
 * click helpers of NewsScreensTest. The cached categories are emptied before each test, so the
 * screens show what fetchFaqCategories loads. FaqsListActivity gets its category index as the
 * "pos" extra and reads that category's questions from RecipeCache. A question row expands with
 * toggleRow, and its first and second action icons open the question's media and the answer's
 * media.
 */
package at.evterel.dampfguide.views.faq;

import static at.evterel.dampfguide.views.news.NewsScreensTest.click;
import static at.evterel.dampfguide.views.news.NewsScreensTest.laidOut;
import static at.evterel.dampfguide.views.news.NewsScreensTest.row;
import static at.evterel.dampfguide.views.news.NewsScreensTest.rowScrolledInto;
import static at.evterel.dampfguide.views.news.NewsScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.api.ApiClient;
import app.api.BackendTestBase;
import app.recipe.Faq;
import app.recipe.FaqCategory;
import app.ui.list.ListItemAdapter;
import at.evterel.dampfguide.R;
import at.evterel.dampfguide.views.videos.LocalVideoPlayerActivity;
import at.evterel.dampfguide.views.videos.YoutubeVideoPlayerActivity;
import cache.RecipeCache;
import events.FetchFaqCategoriesRequest;

/**
 * FAQ (last card of the knowledge categories): the categories from v1/faq-categories, then the
 * questions of one; a question opens its answer, and their media open the image viewer, the
 * hosted-video player or the YouTube player.
 */
public class FaqScreensTest extends BackendTestBase {

    @Before
    public void emptyCache() {
        // With the cache empty, the categories shown must come from the server's answer.
        RecipeCache.getInstance().setFaqCategories(new ArrayList<FaqCategory>());
    }

    @Test
    public void categoriesLoadAndATapOpensItsQuestions() throws Exception {
        FaqCategoriesListActivity activity = Robolectric.buildActivity(FaqCategoriesListActivity.class).setup().get();
        assertEquals("0", await(FetchFaqCategoriesRequest.class).status);
        RecyclerView list = laidOut(activity.findViewById(R.id.recycler_view));

        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Allgemein", text(row(list, 0), R.id.textView));
        assertEquals("Gerät", text(row(list, 1), R.id.textView));

        // Tapping the second category passes its index, 1, as "pos".
        click(row(list, 1));
        Intent faqs = shadowOf(activity).getNextStartedActivity();
        assertEquals(FaqsListActivity.class.getName(), faqs.getComponent().getClassName());
        assertEquals(1, faqs.getIntExtra("pos", -1));
    }

    @Test
    public void aQuestionOpensItsAnswerAndTheMediaOpenViewerOrPlayer() throws Exception {
        FaqsListActivity activity = faqs(1);
        RecyclerView list = laidOut(activity.findViewById(R.id.recycler_view));
        assertEquals("Warum tropft Wasser aus der Tür?", text(row(list, 0), R.id.questionTitleView));
        // Rows start collapsed.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.expandRow).getVisibility());

        click(row(list, 0).findViewById(R.id.toggleRow));
        // Expanding rebinds the row, so it is fetched again after a new layout instead of reusing
        // the view from before the click.
        View door = row(laidOut(list), 0);
        assertEquals(View.VISIBLE, door.findViewById(R.id.expandRow).getVisibility());
        assertTrue(text(door, R.id.subtitleView).startsWith("Die Türdichtung"));

        // the question's image: shown full-screen over the list
        click(door.findViewById(R.id.firstActionIcon));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Dismissed so the check of the answer's video below is not done under an open dialog.
        ShadowDialog.getLatestDialog().dismiss();

        // the answer's hosted video (answer_video_path): the local player
        click(row(list, 1).findViewById(R.id.toggleRow));
        click(row(laidOut(list), 1).findViewById(R.id.secondActionIcon));
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalVideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // Only the end of the URL is checked: the hosted path from answer_video_path.
        assertTrue(player.getStringExtra("url").endsWith("/media/tank.mp4"));
    }

    @Test
    public void aYoutubeAnswerOpensTheYoutubePlayerAndAQuestionWithoutMediaHasNoIcon() throws Exception {
        FaqsListActivity activity = faqs(0);
        RecyclerView list = laidOut(activity.findViewById(R.id.recycler_view));
        // The first general question has no media, so its icon is hidden.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.firstActionIcon).getVisibility());

        click(row(list, 2).findViewById(R.id.toggleRow));
        // A YouTube answer opens the YouTube player with the URL unchanged.
        click(row(laidOut(list), 2).findViewById(R.id.secondActionIcon));
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(YoutubeVideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("https://www.youtube.com/watch?v=stuVWX13579", player.getStringExtra("url"));
    }

    @Test
    public void aRowScrolledInOverAnotherShowsItsQuestionAndAnswerMedia() throws Exception {
        // The categories are fetched first, so the question added below goes into the same cached
        // list the screen will read.
        ApiClient.getInstance().fetchFaqCategories();
        assertEquals("0", await(FetchFaqCategoriesRequest.class).status);
        // a fourth question with a hosted question video and a YouTube answer video
        RecipeCache.getInstance().getFaqCategories().get(0).getFaqs().add(new Faq(new JSONObject()
                .put("question", "Wie entkalke ich?").put("answer", "Siehe Video.")
                .put("question_video_path", "/media/descale.mp4").put("question_thumbnail", "/img/faq-tank.png")
                .put("answer_video_url", "https://www.youtube.com/watch?v=stuVWX13579")));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), FaqsListActivity.class).putExtra("pos", 0);
        FaqsListActivity activity = Robolectric.buildActivity(FaqsListActivity.class, start).setup().get();
        RecyclerView list = laidOut(activity.findViewById(R.id.recycler_view));
        // Each row is clicked only after a new layout, because expanding a row rebinds the rows.
        for (int i = 0; i < 4; i++) {
            click(row(laidOut(list), i).findViewById(R.id.toggleRow));
        }

        // a screen one row high
        View descale = rowScrolledInto(list, 3);
        assertEquals(View.VISIBLE, descale.findViewById(R.id.firstActionIcon).getVisibility());
        assertEquals(View.VISIBLE, descale.findViewById(R.id.secondActionIcon).getVisibility());
    }

    @Test
    public void aTapBeforeTheListIsLaidOutAgainIsDropped() throws Exception {
        FaqsListActivity activity = faqs(1);
        RecyclerView list = laidOut(activity.findViewById(R.id.recycler_view));
        View door = row(list, 0);
        ListItemAdapter adapter = (ListItemAdapter) list.getAdapter();

        // the list set anew: its rows have no position until the next layout
        adapter.setItems(adapter.getItems());
        // The old row view is clicked before the next layout, while it has no adapter position, so
        // the tap must be ignored.
        door.findViewById(R.id.toggleRow).performClick();

        // Row 0 is still collapsed, so the dropped tap had no effect.
        assertEquals(View.GONE, row(laidOut(list), 0).findViewById(R.id.expandRow).getVisibility());
    }

    /**
     * Fetches the categories, waits for status "0", then opens the question list of the given
     * category index.
     */
    private FaqsListActivity faqs(int category) throws Exception {
        ApiClient.getInstance().fetchFaqCategories();
        assertEquals("0", await(FetchFaqCategoriesRequest.class).status);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), FaqsListActivity.class).putExtra("pos", category);
        return Robolectric.buildActivity(FaqsListActivity.class, start).setup().get();
    }
}
