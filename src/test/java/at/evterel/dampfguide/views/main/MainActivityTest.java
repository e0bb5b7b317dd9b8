/*
 * Drives MainActivity under Robolectric against the test server of BackendTestBase and checks the
 * home screen once the splash is over. Every test starts logged out, with the welcome message
 * marked as shown and ClickGuard's last tap cleared, so earlier tests leave no login, dialog or
 * blocked tap behind. created builds the activity from the package's launch intent up to resume,
 * and launch makes it visible. splash then idles the main looper past the splash animations. click
 * moves the clock a second ahead of each tap and idles afterwards, so every tap gets through and
 * what it starts is recorded before the asserts.
 */
package at.evterel.dampfguide.views.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import app.api.ApiClient;
import app.api.BackendTestBase;
import app.event.NewsUpdateEvent;
import app.recipe.Article2;
import app.session.SessionManager;
import at.evterel.dampfguide.R;
import at.evterel.dampfguide.views.info.ImprintActivity;
import at.evterel.dampfguide.views.login.LoginRegisterActivity;
import at.evterel.dampfguide.views.news.NewsListActivity;
import at.evterel.dampfguide.views.shoppinglist.ShoppingListActivity;
import cache.RecipeCache;
import events.BadgeEvent;
import events.LoginResultEvent;
import events.ProfileUpdateEvent;
import util.ClickGuard;
import util.PrefUtils;

/**
 * Home screen, started from the launcher intent: the splash, the profile header, the badge
 * counters from v1/badges, the tiles and the drawer rows, the welcome dialog and leaving with back.
 */
public class MainActivityTest extends BackendTestBase {

    /**
     * Runs before each test, because the guard's last-tap time and the session singleton both
     * outlive a test.
     */
    @Before
    public void loggedOutAndWelcomed() throws Exception {
        // Reflection reaches the private static field; setLong with a null target works only
        // because the field is static, and a renamed field makes every test fail here with
        // NoSuchFieldException.
        Field last = ClickGuard.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        SessionManager.getInstance().logout();
        // Marking the welcome message as shown keeps its dialog off the screen unless a test
        // removes the stored flag.
        SessionManager.getInstance().markWelcomeMessageShown();
    }

    /** The home screen as the launcher starts it, up to its first frame. */
    private static ActivityController<MainActivity> created() {
        Application app = RuntimeEnvironment.getApplication();
        // The intent is resolved from the package manager as the launcher resolves it, so the
        // assert below fails if the manifest's launcher entry names another activity.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // postCreate follows create and start as in a real launch; visible is left to the caller,
        // so a test can look at the screen before its first frame.
        return Robolectric.buildActivity(MainActivity.class, intent).create().start().postCreate(null).resume();
    }

    /**
     * Shown, with the splash over. (Robolectric runs the frames of running animations as the main
     * looper idles, advancing its clock: the shimmer's until the 3 s timer stops it, then the
     * springs'.)
     */
    private static MainActivity launch() {
        return created().visible().get();
    }

    private static void splash() {
        // Four seconds cover the 3 s shimmer timer plus a spare second for the springs that
        // follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    @Test
    public void afterTheSplashTheHomeShowsTheUserAndTheServersBadges() throws Exception {
        // A real login fills SessionManager before the activity exists; status "0" in the event
        // means success.
        ApiClient.getInstance().login("demo@mail.example", "secret1");
        assertEquals("0", await(LoginResultEvent.class).status);
        SessionManager.getInstance().setName("Alt");    // the details loaded on start replace it
        // An early badge timestamp makes the server count every item newer than it, which gives
        // the badge numbers asserted below.
        SessionManager.getInstance().setBadgesTimestamp("2025-01-01 00:00:00");

        ActivityController<MainActivity> controller = created();
        MainActivity home = controller.get();
        DrawerLayout drawer = home.findViewById(R.id.mainMenuLayout);
        // Before its first frame the drawer is locked closed at the END edge, so it cannot be
        // swiped open during the splash.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.END));
        controller.visible();
        splash();
        // Both events answer requests the home sends on start, so waiting for them puts the
        // server's name and counts in place before the views are read.
        assertEquals("0", await(BadgeEvent.class).status);
        assertEquals("0", await(ProfileUpdateEvent.class).status);

        // The same drawer is unlocked once the splash is over.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.END));
        assertEquals(View.GONE, home.findViewById(R.id.mainBanner).getVisibility());
        // The name comes from the details loaded on start and replaces the one set before the
        // launch.
        assertEquals("Demo", text(home, R.id.mainProfileText));
        assertEquals(View.VISIBLE, home.findViewById(R.id.profileContainer).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.loginRegisterBtn).getVisibility());
        // news, recipes and steam-cooking articles newer than the last check
        assertEquals("2", text(home, R.id.mainNewsBadge));
        assertEquals("4", text(home, R.id.mainRecipesBadge));
        assertEquals("3", text(home, R.id.mainCookbookBadge));
    }

    @Test
    public void loggedOutTheHeaderOffersLoginAndOpensTheLoginScreen() {
        // Logged out by the @Before, the header shows an empty name and the login button instead
        // of the profile.
        MainActivity home = launch();
        splash();
        assertEquals("", text(home, R.id.mainProfileText));
        assertEquals(View.GONE, home.findViewById(R.id.profileContainer).getVisibility());
        // click idles the looper, so the started intent is already recorded when
        // getNextStartedActivity reads it.
        click(home.findViewById(R.id.loginRegisterBtn));
        assertEquals(LoginRegisterActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theNewsTileOpensTheNewsList() throws Exception {
        RecipeCache.getInstance().setNews(new ArrayList<Article2>());   // so the list loads them
        MainActivity home = launch();
        splash();
        click(home.findViewById(R.id.mainNewsButton));

        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(NewsListActivity.class.getName(), opened.getComponent().getClassName());
        // Building the news list from the captured intent checks that the intent really starts it;
        // its load posts the NewsUpdateEvent awaited next.
        Robolectric.buildActivity(NewsListActivity.class, opened).setup();
        assertEquals("0", await(NewsUpdateEvent.class).status);
    }

    @Test
    public void drawerRowsOpenTheirScreens() {
        MainActivity home = launch();
        splash();
        click(home.findViewById(R.id.mainMenuBtn));
        DrawerLayout drawer = home.findViewById(R.id.mainMenuLayout);
        for (int i = 0; i < 20; i++) {   // the frames that move the drawer in
            // The drawer slides in through its scroller: each round idles the looper 50 ms and
            // calls computeScroll by hand to move it on, and twenty rounds make one second.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(Gravity.END));
        RecyclerView menu = home.findViewById(R.id.menuRecyclerView);

        // Rows are found by their shown titles, so a changed string breaks these lookups.
        click(row(menu, "Einkaufsliste"));
        assertEquals(ShoppingListActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // "Rechtliches" opens two rows below it, one of them the imprint
        click(row(menu, "Rechtliches"));
        // A section row only unfolds its sub-rows and starts nothing; assertEquals with null here
        // acts as assertNull.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        // row idles and lays the list out again, so the sub-rows added by the previous tap are
        // bound and can be found.
        click(row(menu, "- Impressum"));
        assertEquals(ImprintActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theWelcomeDialogReturnsUntilConfirmedWithTheBoxTicked() {
        // Removing the stored flag undoes the @Before, so the welcome dialog shows on this launch.
        PrefUtils.remove(RuntimeEnvironment.getApplication(), "KEY_WELCOME_MESSAGE_SHOW");

        launch();
        splash();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Confirming without ticking the checkbox leaves the flag unset.
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(SessionManager.getInstance().isWelcomeMessageShown());

        // A second launch in the same test shows the dialog again, since the flag is still unset.
        launch();
        splash();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        click(dialog.findViewById(R.id.welcomeMessageCheckbox));
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(SessionManager.getInstance().isWelcomeMessageShown());
    }

    @Test
    public void aHomeClosedDuringTheSplashShowsNoWelcomeDialogAfterwards() {
        PrefUtils.remove(RuntimeEnvironment.getApplication(), "KEY_WELCOME_MESSAGE_SHOW");

        // The activity goes through pause, stop and destroy before it ever becomes visible, and
        // idling past the splash afterwards must then bring up no dialog.
        created().pause().stop().destroy();   // before its first frame
        splash();
        // Robolectric clears its recorded dialogs between tests, so null here means this test
        // showed none.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theFirstBackPressOnlyAsksForASecond() {
        MainActivity home = launch();
        splash();
        home.onBackPressed();
        // The first back press shows the back-again toast and leaves the activity running.
        assertEquals(home.getString(R.string.back_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
    }

    private static String text(MainActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** The drawer row showing this title, after laying the list out. */
    private static View row(RecyclerView list, String title) {
        // Idling first lets pending adapter updates land before the rows are looked for.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric lays nothing out by itself, so the list is measured and laid out by hand at
        // 480 by 2000 pixels, tall enough for rows further down to be bound as children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Toggle rows and section rows keep their titles in different views, so both ids are
            // tried; a row with neither is skipped.
            TextView label = row.findViewById(R.id.item_settings_toggle_title);
            if (label == null) label = row.findViewById(R.id.item_settings_section_label);
            // contentEquals compares against the CharSequence directly, whether or not it carries
            // spans.
            if (label != null && title.contentEquals(label.getText())) return row;
        }
        // Failing with the title names the missing row in the test report.
        throw new AssertionError("no drawer row " + title);
    }

    /** A tap, one second after the last one (ClickGuard drops taps in quick succession). */
    private static void click(View view) {
        // Advancing Robolectric's clock a second before each tap puts it well past the previous
        // one, whatever the test did in between.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
        // Idling runs what the tap posted, such as starting an activity or opening a dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
