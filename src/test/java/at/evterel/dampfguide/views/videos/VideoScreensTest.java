/*
 * Walks the video flow in three steps. VideoCategoryListActivity loads categories from the
 * backend, which the test confirms with an ApiResultEvent of code "0". A tapped category starts
 * VideoListActivity. A tapped video starts YoutubeVideoPlayerActivity for a YouTube link or
 * LocalVideoPlayerActivity for a hosted file. Each screen is built by Robolectric from the Intent
 * the previous one started, so the checks are on intents, extras and what each player was given.
 * loadedVideo drives the YouTube player view through its network callback and JavaScript bridge
 * until it loads a video; playerUri reads the URI set on the platform VideoView inside the local
 * player.
 */
package at.evterel.dampfguide.views.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.BackendTestBase;
import app.events.ApiResultEvent;
import app.recipe.VideoCategory;
import at.evterel.dampfguide.R;
import cache.RecipeCache;
import util.ClickGuard;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowVideoView;

/** Video categories from the server → a category's videos → the YouTube or the local player. */
public class VideoScreensTest extends BackendTestBase {

    @Before
    public void emptyCacheAndClickGuard() throws Exception {
        // An empty cache makes the category screen ask the server instead of reusing categories
        // cached by an earlier test.
        RecipeCache.getInstance().setVideoCategories(new ArrayList<VideoCategory>());
        // ClickGuard keeps its last click time in a static field, so a click from an earlier test
        // could count against the first click here; reflection resets it to 0.
        Field last = ClickGuard.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
    }

    @Test
    public void categoryOpensItsVideosAndEachPlayerGetsItsVideo() throws Exception {
        VideoCategoryListActivity categories = Robolectric.buildActivity(VideoCategoryListActivity.class).setup().get();
        assertEquals("0", await(ApiResultEvent.class).code);
        RecyclerView list = laidOut(categories.findViewById(R.id.recyclerView));
        // The server gives two categories; row 1 is "Rezeptvideos", the one opened below.
        assertEquals(2, list.getChildCount());
        assertEquals("Rezeptvideos", text(list.getChildAt(1), R.id.textView));

        Intent videosIntent = click(categories, list.getChildAt(1));
        assertEquals(VideoListActivity.class.getName(), videosIntent.getComponent().getClassName());
        // The Intent the category row started carries the category, which the list screen shows as
        // its subtitle.
        VideoListActivity videos = Robolectric.buildActivity(VideoListActivity.class, videosIntent).setup().get();
        assertEquals("Rezeptvideos", ((TextView) videos.findViewById(R.id.recipe_header_subtitle)).getText().toString());
        RecyclerView rows = laidOut(videos.findViewById(R.id.recyclerView));
        assertEquals("Lachs auf Gemüse", text(rows.getChildAt(0), R.id.thumbnailTitleView));

        // youtu.be link → YouTube player, which hands the id alone to the player view
        Intent youtube = click(videos, rows.getChildAt(0));
        assertEquals(YoutubeVideoPlayerActivity.class.getName(), youtube.getComponent().getClassName());
        assertEquals("https://youtu.be/abcDEF12345", youtube.getStringExtra("url"));
        // The last loaded string holds the id in quotes, showing only the id, not the youtu.be
        // link, went to the player.
        assertTrue(loadedVideo(youtube), loadedVideo(youtube).contains("'abcDEF12345'"));

        // hosted file → local player with its URL
        Intent local = click(videos, rows.getChildAt(1));
        assertEquals(LocalVideoPlayerActivity.class.getName(), local.getComponent().getClassName());
        String url = local.getStringExtra("url");
        // The hosted file's URL arrives absolute, starting with http and ending in its media path.
        assertTrue(url, url.startsWith("http") && url.endsWith("/media/chicken.mp4"));
        // The local player sets that same URL on its VideoView unchanged.
        assertEquals(url, playerUri(local));
    }

    @Test
    public void watchLinkGivesTheIdToo() throws Exception {
        Intent intent = new Intent().putExtra("url", "https://www.youtube.com/watch?v=yzaBCD97531");
        String js = loadedVideo(intent);
        // From a watch?v= link only the id reaches the player; no trace of the "watch" part
        // remains.
        assertTrue(js, js.contains("'yzaBCD97531'") && !js.contains("watch"));
    }

    @Test
    public void localPlayerWithoutUrlSetsNoMedia() {
        // With no "url" extra the VideoView is never given a URI, so the shadow reports null.
        assertNull(playerUri(new Intent()));
    }

    /** What the YouTube player view was told to load once its page reports ready. */
    private String loadedVideo(Intent intent) {
        YoutubeVideoPlayerActivity player = Robolectric.buildActivity(YoutubeVideoPlayerActivity.class, intent).setup().get();
        // the player view sets up its page once the system reports a network
        ConnectivityManager connectivity = player.getSystemService(ConnectivityManager.class);
        // Every registered callback is told a network is available, which lets the player view set
        // up its page.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = find(player.findViewById(R.id.youtube_player_view), WebView.class);
        // The bridge is the object the player view registered on its WebView under the name
        // "YouTubePlayerBridge".
        YouTubePlayerBridge bridge = (YouTubePlayerBridge) shadowOf(web).getJavascriptInterface("YouTubePlayerBridge");
        // The IFrame API must be reported ready before the player itself; after sendReady the view
        // loads the video.
        bridge.sendYouTubeIFrameAPIReady();
        bridge.sendReady();
        shadowOf(Looper.getMainLooper()).idle();
        // This is the last string passed to loadUrl, which holds the call with the quoted video
        // id.
        return shadowOf(web).getLastLoadedUrl();
    }

    private String playerUri(Intent intent) {
        LocalVideoPlayerActivity player = Robolectric.buildActivity(LocalVideoPlayerActivity.class, intent).setup().get();
        // find searches below video_view because the platform VideoView sits inside that wrapper
        // view.
        android.widget.VideoView video = find(player.findViewById(R.id.video_view), android.widget.VideoView.class);
        ShadowVideoView shadow = shadowOf(video);
        return shadow.getVideoURIString();
    }

    private Intent click(android.app.Activity activity, View row) {
        // Advancing the looper clock by a second runs pending work and puts time between this
        // click and the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static RecyclerView laidOut(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        // An exact 1080 x 1920 measure and layout make the RecyclerView create its row views;
        // unlaid, getChildCount stays 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search: the view itself if it matches, else the first match in child order; null
     * when none matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
