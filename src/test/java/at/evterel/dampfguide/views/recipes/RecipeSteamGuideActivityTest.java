/*
 * Robolectric tests of the steam guide screen for server recipes and for one built in the test,
 * checking how play, pause, stop, dial seeking and the preview drive the cooking session kept by
 * SteamGuideScheduler and stored in SessionManager, together with its alarms, notifications and
 * worker service. The test registers itself on the EventBus at priority -1, so its handlers run
 * after the screen's own and can read what the screen shows at that moment. Robolectric's clock
 * moves only when the test idles the main looper for a duration, while the service's worker reads
 * that clock about once a real second, so waitFor polls the looper in real time until the expected
 * event has come. setUp and tearDown stop the scheduler, drop sticky events, unregister the test
 * and destroy the activity and service, since these are process-wide and would carry a session
 * into the next test.
 */
package at.evterel.dampfguide.views.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.api.ApiClient;
import app.api.BackendTestBase;
import app.recipe.MediaItem;
import app.recipe.Recipe2;
import app.recipe2.CookingSession;
import app.recipe2.CookingStep;
import app.session.SessionManager;
import app.session.SteamGuideScheduler;
import at.evterel.dampfguide.R;
import at.evterel.dampfguide.atlibrary.DashView;
import at.evterel.dampfguide.service.NotifyUserIntentService;
import at.evterel.dampfguide.service.RecipeSteamGuideTaskService;
import at.evterel.dampfguide.views.features.OvenFeatureDetailsActivity;
import at.evterel.dampfguide.views.videos.YoutubeVideoPlayerActivity;
import events.DeleteRecipeNoteImageResult;
import events.DeleteResultEvent;
import events.LoginResultEvent;
import events.RecipeEvent;
import events.SessionUpdateEvent;
import events.TimerTickEvent;
import util.ClickGuard;
import util.PrefUtils;

/**
 * The steam guide of a server recipe, cooked along as the demo user: the session runs on the
 * scheduler, the service's worker follows Robolectric's clock (moved only by the test) once a
 * second of real time, and the screen shows what the worker posts.
 * Recipe 3 has one preparation with steps at 0, 30 and 40 minutes: the step shown is the first whose
 * time lies ahead, so "Auf Heißluft umschalten" until minute 30, then "Fertig"; after minute 40 it ends.
 */
// the session's classes read System.currentTimeMillis(); instrumented, they get Robolectric's clock
@Config(instrumentedPackages = {"app.session.", "app.recipe2.", "at.evterel.dampfguide.service.", "ui."})
public class RecipeSteamGuideActivityTest extends BackendTestBase {
    // Guarded by its own lock, which waitForUpdate also takes while scanning, so every delivered
    // update stays in the list for later lookups.
    private final List<SessionUpdateEvent> updates = Collections.synchronizedList(new ArrayList<SessionUpdateEvent>());
    private ActivityController<RecipeSteamGuideActivity> controller;
    // Kept so tearDown can destroy the worker service a test started.
    private ServiceController<RecipeSteamGuideTaskService> service;

    /** On the main thread after the screen's handler, so the screen shows the update once it is here. */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = -1)
    public void onUpdate(SessionUpdateEvent event) {
        // Every update is kept; waitForUpdate later picks the one for a given minute.
        updates.add(event);
    }

    /** Preview ticks as [uptime ms, minutes], and the step shown after each (run after the screen's handler). */
    private final List<float[]> ticks = new ArrayList<float[]>();
    // Filled only through onTick, which reads current, so open must have set current before the
    // preview runs.
    private final List<String> shown = new ArrayList<String>();
    private RecipeSteamGuideActivity current;

    @Subscribe(priority = -1)
    public void onTick(TimerTickEvent event) {
        // The uptime lets the test measure how long the preview took on Robolectric's clock;
        // elapsed is the session minute that tick stands for.
        ticks.add(new float[]{SystemClock.uptimeMillis(), event.elapsed});
        shown.add(text(current, R.id.rdetails_note_tv));
    }

    @Before
    public void setUp() throws Exception {
        // the double-tap guard keeps the last click time of an earlier test's clock
        Field lastClick = ClickGuard.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
        // A session left running by an earlier test would keep the scheduler busy and change what
        // play does here.
        SteamGuideScheduler.getInstance().stopTask();
        // Sticky events would be handed to the test on register, so an old SessionUpdateEvent
        // could end up in updates; they are dropped before registering.
        EventBus.getDefault().removeAllStickyEvents();
        // Marking the first-use dialog as shown keeps it from opening over the screen; only the
        // last test removes that preference on purpose.
        SessionManager.getInstance().markSteamingGuideFirstShown();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        SteamGuideScheduler.getInstance().stopTask();
        // Destroying the screen ends its subscriptions, so it cannot react to the next test's
        // events.
        if (controller != null) controller.pause().stop().destroy();
        if (service != null) {
            service.destroy();
            Thread.sleep(1100); // the worker ends at its next loop check
        }
    }

    private Recipe2 serverRecipe(String id) throws Exception {
        // Each call logs in again before fetching, so a test may call it more than once, for
        // instance to refetch a recipe after changing it.
        ApiClient.getInstance().login("demo@mail.example", "secret1");
        assertEquals("0", await(LoginResultEvent.class).status);
        ApiClient.getInstance().fetchRecipe(id);
        return await(RecipeEvent.class).recipe;
    }

    /** As the recipe details' guide tab opens it: the recipe handed over in SessionManager. */
    private RecipeSteamGuideActivity open(Recipe2 recipe) {
        // Only one guide screen stays alive, so a second open does not leave the first subscribed
        // to the same events.
        if (controller != null) controller.pause().stop().destroy();
        SessionManager.getInstance().setRecipe(recipe);
        // Built without visible; the views are laid out enough for clicks and for reading the
        // dial's size.
        controller = Robolectric.buildActivity(RecipeSteamGuideActivity.class).setup();
        current = controller.get();
        return current;
    }

    private static void advance(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static void click(View view) {
        advance(Duration.ofSeconds(1)); // past the double-click guard
        view.performClick();
        // Runs what the click posted, such as dialogs or screen updates, before the caller checks
        // the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(RecipeSteamGuideActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds (the worker ticks once a second). */
    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The 10-second deadline uses real time from System.nanoTime, not Robolectric's clock,
        // because the worker ticks on real seconds.
        long end = System.nanoTime() + 10_000_000_000L;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                shadowOf(Looper.getMainLooper()).idle(); // what was posted to the screen meanwhile
                return;
            }
            // The short real sleep lets the worker thread run between polls of the main looper.
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    private SessionUpdateEvent waitForUpdate(final long elapsedMinutes) throws Exception {
        final SessionUpdateEvent[] found = new SessionUpdateEvent[1];
        waitFor("an update at minute " + elapsedMinutes, new Callable<Boolean>() {
            public Boolean call() {
                synchronized (updates) {
                    for (SessionUpdateEvent e : updates) {
                        // The last match is kept rather than the first, since several updates can
                        // carry the same minute as the worker ticks each second.
                        if (e.elapsedMinutes == elapsedMinutes) found[0] = e;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    private void startWorker() {
        // Only create is run; tearDown destroys it and then waits a second for the worker's loop
        // to end.
        service = Robolectric.buildService(RecipeSteamGuideTaskService.class).create();
    }

    private static Notification notification() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 0 is where the test looks for both the step and the end notification;
        // null while none is posted.
        return shadowOf(nm).getNotification(0);
    }

    @Test
    public void playRunsTheSessionAndNotifiesAtTheNextStepAndAtTheEnd() throws Exception {
        RecipeSteamGuideActivity activity = open(serverRecipe("3"));
        // Before play, at minute 0, the first step's note is shown.
        assertEquals("Form einschieben", text(activity, R.id.rdetails_note_tv));

        click(activity.findViewById(R.id.play_image_view));
        CookingSession running = SteamGuideScheduler.getInstance().getCurrentTask();
        // Status 1 is what the session shows while running; the pause test expects 2 once paused.
        assertEquals(1, running.getStatus());
        assertEquals("3", SessionManager.getInstance().getLaunchedRecipeTask().getRecipe().getId());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RecipeSteamGuideTaskService.class.getName(), started.getComponent().getClassName());
        // an alarm per step, each waking NotifyUserIntentService, which starts the timer service
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // One alarm per step, for the steps at 0, 30 and 40 minutes.
        assertEquals(3, alarms.size());
        Intent wake = shadowOf(alarms.get(0).operation).getSavedIntent();
        assertEquals(NotifyUserIntentService.class.getName(), wake.getComponent().getClassName());
        // Robolectric does not fire alarms, so the test runs the alarm's intent service by hand to
        // see that it starts the timer service.
        Robolectric.buildIntentService(NotifyUserIntentService.class, wake).create().handleIntent();
        assertEquals(RecipeSteamGuideTaskService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        startWorker();
        // At minute 0 the step shown is index 1, the first whose time, 30 minutes, lies ahead.
        assertEquals(1, waitForUpdate(0).stepIndex);
        assertEquals("Auf Heißluft umschalten", text(activity, R.id.rdetails_note_tv));
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // No step is due at minute 0, so nothing is notified yet.
        assertNull(notification());

        // Moving the clock 30 minutes makes the step at minute 30 due; the shown step moves on to
        // index 2, the one at 40.
        advance(Duration.ofMinutes(30));
        SessionUpdateEvent next = waitForUpdate(30);
        assertEquals(2, next.stepIndex);
        // and its 3 s wake lock released, before the clock jumps past that lock's timeout
        waitFor("the step notification", () -> notification() != null && !ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals("Dampfgar-Guide", notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Fertig", text(activity, R.id.rdetails_note_tv));
        // The dial shows the elapsed time, here 30 minutes and some seconds.
        assertTrue(text(activity, R.id.dial_time_text_view).startsWith("00:30:"));

        // Clearing the notifications lets the assertNotNull below prove that a new one was posted
        // at the end.
        nm.cancelAll();
        // 30 + 11 = 41 minutes, past the last step at 40, so the session ends and its final update
        // has stopped set.
        advance(Duration.ofMinutes(11));
        waitFor("the end of the session", () -> SteamGuideScheduler.getInstance().getCurrentTask() == null);
        assertNotNull(notification());
        assertTrue(waitForUpdate(41).stopped);
        // A finished session is also cleared from SessionManager.
        assertNull(SessionManager.getInstance().getLaunchedRecipeTask());
    }

    @Test
    public void pauseAndResumeKeepTheElapsedCookingTime() throws Exception {
        RecipeSteamGuideActivity activity = open(serverRecipe("3"));
        click(activity.findViewById(R.id.play_image_view));
        startWorker();
        // Ten minutes of cooking on Robolectric's clock before pausing.
        advance(Duration.ofMinutes(10));
        waitForUpdate(10);
        click(activity.findViewById(R.id.pause_image_view));
        assertEquals(2, SessionManager.getInstance().getLaunchedRecipeTask().getStatus());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // Pausing cancels all step alarms, since their times no longer hold.
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        advance(Duration.ofMinutes(5)); // paused: does not count
        click(activity.findViewById(R.id.play_image_view));
        CookingSession stored = SessionManager.getInstance().getLaunchedRecipeTask();
        assertEquals(1, stored.getStatus());
        // The paused time is stored in milliseconds: 5 minutes give 300000, and 300000 / 60000 =
        // 5.
        assertEquals(5, stored.getPausedTimes().get(0) / 60000);
        // alarms for the steps still ahead, counted from the 10 minutes cooked: step 30 and step 40
        long now = SystemClock.elapsedRealtime();
        List<Long> due = new ArrayList<Long>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            due.add(alarm.getTriggerAtMs() - now);
        }
        Collections.sort(due);
        assertEquals(2, due.size());
        // Cooked time at resume is just over 10 minutes, since the pause click advanced the clock
        // by a second, so the step at 30 is due a little under 20 minutes ahead and integer
        // division gives 19.
        assertEquals(19, due.get(0) / 60000);
        // The two alarms keep the 10-minute gap between the steps at 30 and 40.
        assertEquals(10 * 60000L, due.get(1) - due.get(0));

        advance(Duration.ofMinutes(1));
        // One more minute after resuming brings the cooked time to 11 minutes; the 5 paused
        // minutes are not counted.
        assertTrue(waitForUpdate(11).timeText.startsWith("00:11:"));
        assertTrue(text(activity, R.id.dial_time_text_view).startsWith("00:11:"));
    }

    @Test
    public void touchingTheDialBeforeStartSeeksAndPlayStartsFromThere() throws Exception {
        RecipeSteamGuideActivity activity = open(serverRecipe("3"));
        View ring = activity.findViewById(R.id.progress_bar);
        float cx = ring.getWidth() / 2f;
        float cy = ring.getHeight() / 2f;
        // The touch lands 5 dp inside the ring's edge, scaled by the display density, so it falls
        // on the ring rather than outside it.
        float onRing = Math.min(ring.getWidth(), ring.getHeight()) / 2f - 5 * activity.getResources().getDisplayMetrics().density;
        // straight below the centre: a quarter turn of the half-turn dial, 20 of the 40 minutes
        ring.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx, cy + onRing, 0));
        assertEquals("00:20:00", text(activity, R.id.dial_time_text_view));
        // At a seeked minute 20, the next step ahead is the one at 30.
        assertEquals("Auf Heißluft umschalten", text(activity, R.id.rdetails_note_tv));

        click(activity.findViewById(R.id.play_image_view));
        long start = SteamGuideScheduler.getInstance().getCurrentTask().getStartTimestamp();
        assertEquals(20, (System.currentTimeMillis() - start) / 60000); // the screen takes the wall clock here
    }

    @Test
    public void stopAsksThenClearsTheStoredSession() throws Exception {
        RecipeSteamGuideActivity activity = open(serverRecipe("3"));
        click(activity.findViewById(R.id.play_image_view));
        // Three minutes of cooking, so there is something for stop to clear.
        advance(Duration.ofMinutes(3));

        click(activity.findViewById(R.id.stop_image_view));
        // Stop does not end the session straight away; it first shows this confirmation dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.stop_popup), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming ends the session, removes it from the session store, cancels the alarms and
        // resets the dial.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(SteamGuideScheduler.getInstance().getCurrentTask());
        assertNull(SessionManager.getInstance().getLaunchedRecipeTask());
        assertTrue(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        assertEquals("00:00:00", text(activity, R.id.dial_time_text_view));
    }

    @Test
    public void anotherRecipesRunningSessionIsOnlyReplacedAfterAsking() throws Exception {
        // Recipe 1's session is started and left running while recipe 3 is opened.
        click(open(serverRecipe("1")).findViewById(R.id.play_image_view));

        RecipeSteamGuideActivity activity = open(serverRecipe("3"));
        click(activity.findViewById(R.id.play_image_view));
        // Play on another recipe does not replace the running session; recipe 1 keeps running
        // while the dialog asks.
        assertEquals("1", SteamGuideScheduler.getInstance().getCurrentTask().getRecipe().getId());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming only ends the old session; a second play is needed to start recipe 3.
        assertNull(SteamGuideScheduler.getInstance().getCurrentTask());
        click(activity.findViewById(R.id.play_image_view));
        assertEquals("3", SteamGuideScheduler.getInstance().getCurrentTask().getRecipe().getId());
    }

    private static JSONObject step(String id, int time, String level) throws Exception {
        // The minimal step object the Recipe2 constructor is fed here, with an empty core
        // temperature and no cooking styles.
        return new JSONObject().put("id", id).put("name", "step " + id).put("time", time).put("level", level)
                .put("core_temperature", "").put("cooking_styles", new JSONArray());
    }

    @Test
    public void theSessionRunsThePreparationsInTurnWithTheirStepsByTime() throws Exception {
        // Preparation A has steps at 25, 10 and 18 minutes on levels 3, 1 and 3; B has steps at 5
        // and 0 on level 2.
        JSONObject a = new JSONObject().put("id", "a").put("title", "A").put("temperature", "100")
                .put("cooking_steps", new JSONArray().put(step("a1", 25, "3")).put(step("a2", 10, "1")).put(step("a3", 18, "3")));
        JSONObject b = new JSONObject().put("id", "b").put("title", "B").put("temperature", "180")
                .put("cooking_steps", new JSONArray().put(step("b1", 5, "2")).put(step("b2", 0, "2")));
        Recipe2 recipe = new Recipe2(new JSONObject().put("id", "99").put("name", "Zwei Gänge")
                .put("preparations", new JSONArray().put(a).put(b)));

        RecipeSteamGuideActivity activity = open(recipe);
        click(activity.findViewById(R.id.play_image_view));

        CookingSession session = SteamGuideScheduler.getInstance().getCurrentTask();
        List<String> order = new ArrayList<String>();
        for (CookingStep s : session.getSteps()) {
            // Each entry shows the step id, its time in the session and the oven level of its
            // preparation.
            order.add(s.getId() + "@" + s.getTime() + " " + s.getProcedureOvenLevel());
        }
        // A lasts as long as its longest step (25), so B starts at 25; the session lasts 25 + 5
        assertEquals("[a2@10 1 & 3, a3@18 1 & 3, a1@25 1 & 3, b2@25 2, b1@30 2]", order.toString());
        // B's steps, shifted by A's 25 minutes, end at 25 + 5 = 30, so that is the session's
        // length.
        assertEquals(30, session.getTotalTime());
        // The step list holds two entries here, as many as the recipe has preparations.
        assertEquals(2, ((androidx.recyclerview.widget.RecyclerView) activity.findViewById(R.id.step_list_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void ingredientDialogAndSteamingFunctionOfTheShownStep() throws Exception {
        RecipeSteamGuideActivity activity = open(serverRecipe("3"));
        assertEquals(activity.getString(R.string.rdetails_layers, "2"), text(activity, R.id.rdetails_ingredients_btn));

        click(activity.findViewById(R.id.rdetails_ingredients_btn));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        androidx.recyclerview.widget.RecyclerView rows = dialog.findViewById(R.id.shop_recipe_list_recycler);
        // A dialog's RecyclerView is not laid out by itself here; measuring and laying it out by
        // hand creates the view holder for position 3.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        TextView level2 = rows.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.item_value);
        // Row 3 lists the notes of all three steps of recipe 3, the ones for level 2.
        assertEquals("Form einschieben, Auf Heißluft umschalten, Fertig", level2.getText().toString());
        dialog.dismiss();

        click(activity.findViewById(R.id.open_function_detail_btn));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(OvenFeatureDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // The oven function of the shown step is passed to the feature screen by its id, here "2".
        assertEquals("2", intent.getStringExtra("id"));

        click(activity.findViewById(R.id.rdetails_video_tv));
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(YoutubeVideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The shown step's video opens in the video player, with its link passed as the url extra.
        assertEquals("https://youtu.be/ghiJKL67890", intent.getStringExtra("url"));
    }

    @Test
    public void photoGoesToTheNoteUpToFive() throws Exception {
        Recipe2 recipe = serverRecipe("1");
        // The count before the upload, so the test can check for exactly one more image
        // afterwards.
        int before = recipe.getNoteImages().size();
        RecipeSteamGuideActivity activity = open(recipe);
        File photo = File.createTempFile("dish", ".png");
        // An image from the app's resources is copied into a temp file, so addPhoto gets a real
        // file URI.
        Files.copy(new File("src/main/res/mipmap/circle_white.png").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);

        activity.addPhoto(Uri.fromFile(photo)); // what the picker hands back
        // The upload's outcome arrives as a DeleteResultEvent with status "0".
        assertEquals("0", await(DeleteResultEvent.class).status);
        // Refetching the recipe shows whether the server kept the new image.
        ArrayList<MediaItem> images = serverRecipe("1").getNoteImages();
        assertEquals(before + 1, images.size());
        ApiClient.getInstance().deleteRecipeNoteImage(images.get(images.size() - 1).getId()); // leave the server as found
        assertEquals("0", await(DeleteRecipeNoteImageResult.class).status);

        ArrayList<MediaItem> five = new ArrayList<MediaItem>();
        for (int i = 0; i < 5; i++) five.add(new MediaItem(Uri.fromFile(photo)));
        // Five images set locally fill the limit, so the next photo is refused with a toast.
        recipe.setNoteImages(five);
        activity.addPhoto(Uri.fromFile(photo));
        assertEquals(activity.getString(R.string.photo_limit_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void previewRunsTheWholeSessionInEightSecondsWithoutStartingIt() throws Exception {
        RecipeSteamGuideActivity activity = open(serverRecipe("3"));
        click(activity.findViewById(R.id.start_text_view)); // idling plays the animation through

        assertTrue(ticks.size() > 10);
        // About 8000 ms, within 100, of Robolectric's clock pass between the first and the last
        // tick.
        assertEquals(8000, ticks.get(ticks.size() - 1)[0] - ticks.get(0)[0], 100);
        // The last tick reaches minute 40, the end of recipe 3.
        assertEquals(40, ticks.get(ticks.size() - 1)[1], 0.01);
        assertTrue(shown.contains("Auf Heißluft umschalten"));
        assertTrue(shown.contains("Fertig"));
        // The preview only animates the dial; no session is started.
        assertNull(SteamGuideScheduler.getInstance().getCurrentTask());
        advance(Duration.ofMillis(300)); // reset 300 ms after the last frame
        assertEquals("00:00:00", text(activity, R.id.dial_time_text_view));
        assertEquals("Form einschieben", text(activity, R.id.rdetails_note_tv));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theDividerDrawsItsDashesLongerThanItsGaps() throws Exception {
        RecipeSteamGuideActivity activity = open(serverRecipe("3"));
        // the layout's divider: 8dp dashes, 4dp gaps
        View divider = dashView(activity.getWindow().getDecorView());
        // The bitmap takes the divider's laid-out size, and drawing into it records what the view
        // paints.
        Bitmap drawn = Bitmap.createBitmap(divider.getWidth(), divider.getHeight(), Bitmap.Config.ARGB_8888);
        divider.draw(new Canvas(drawn));

        int on = 0;
        for (int x = 0; x < drawn.getWidth(); x++) {
            // Counts the pixels with any alpha along the middle row; with 8 dp dashes and 4 dp
            // gaps about two thirds should be drawn, so more than half must be.
            on += Color.alpha(drawn.getPixel(x, drawn.getHeight() / 2)) > 0 ? 1 : 0;
        }
        assertTrue(on + " of " + drawn.getWidth(), on > drawn.getWidth() / 2);
    }

    private static View dashView(View view) {
        // Depth-first search of the view tree for the first DashView; null when there is none.
        if (view instanceof DashView) return view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = dashView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void noteIsSavedAfterAddingTheRecipeToTheCookbook() throws Exception {
        RecipeSteamGuideActivity activity = open(serverRecipe("3"));
        // The rename button opens the dialog where the note is typed.
        click(activity.findViewById(R.id.rename_text_view));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.name_edit_text)).setText("Weniger Käse");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Saving runs through the backend, so the test waits in real time for the dialog to close;
        // the latest toast goes into the message to help when this times out.
        waitFor("the saved note (" + ShadowToast.getTextOfLatestToast() + ")", () -> !dialog.isShowing());
        // The note is read back from a fresh fetch of recipe 3, so it must have reached the
        // server.
        assertEquals("Weniger Käse", serverRecipe("3").getNote());
    }

    @Test
    public void firstUseDialogComesBackUntilConfirmedWithTheBoxTicked() throws Exception {
        Recipe2 recipe = serverRecipe("1");
        // setUp marked the dialog as shown, so the preference is removed to make it open again.
        PrefUtils.remove(RuntimeEnvironment.getApplication(), "KEY_STEAMING_GUIDE_FIRST_SHOW");

        open(recipe);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming without ticking the box leaves the dialog unmarked, so it opens again on the
        // next visit.
        assertFalse(SessionManager.getInstance().isSteamingGuideFirstShown());

        open(recipe);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // With the box ticked, the same confirmation marks the dialog as shown.
        dialog.findViewById(R.id.cb_text).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SessionManager.getInstance().isSteamingGuideFirstShown());
    }
}
