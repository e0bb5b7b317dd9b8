/*
 * Base screen for the steam-guide flow that builds a shared header and a step panel for the
 * current cooking session. onCreate calls the subclass hooks and the view setup in a fixed order.
 * When a session is active, onResume starts the guide service and, if no sticky update exists yet,
 * computes the current step and posts one; the sticky subscriber turns that update into bindStep.
 * While the session runs, a background ticker posts an image event every second that cycles the
 * panel icon. Event bus registration spans onStart to onStop, and onStop also stops the ticker.
 */
package ui;

import events.ImageChangedEvent;
import events.SessionUpdateEvent;

import util.ClickGuard;
import util.EventBusRegistry;
import util.Logger;
import util.ViewStyler;

import app.media.LoadingDialog;

import app.recipe2.CookingSession;
import app.recipe2.CookingStep;

import app.service.ServiceUtils;

import app.session.SessionManager;
import app.session.SteamGuideScheduler;

import app.ui2.ThemeConstants;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import at.evterel.dampfguide.R;
import at.evterel.dampfguide.service.RecipeSteamGuideTaskService;
import at.evterel.dampfguide.views.recipes.RecipeSteamGuideActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class GuideBaseActivity extends AppCompatActivity
{
    protected View headerView = null;

    // product title
    protected TextView titleView = null;
    protected TextView subtitleView = null;

    protected ImageView backButton = null;
    protected ImageView closeButton = null;
    protected ImageView menuButton = null;

    // step data
    private LinearLayout containerLayout;
    private TextView titleText;
    private TextView subtitleText;
    private TextView infoText;
    private TextView timeText;

    private ImageView imageView;
    private ImageView iconView;

    /**
     * Worker that cycles the icon. It is null when no animation runs and is replaced by a new
     * instance on each restart.
     */
    private CountdownTicker countdownTicker = null;
    /**
     * Created lazily by setLoading on the first request to show.
     */
    private LoadingDialog loadingHelper;

    /**
     * Hook called after the content view is set, before the views are initialized.
     */
    protected void onBeforeInit()
    {
    }

    /**
     * Returns the layout resource id to use (inflate).
     *
     * @return resource id.
     */
    protected abstract int getLayoutResId();

    /**
     * Loads initial data that is required for the Activity
     */
    protected abstract void initData();

    protected abstract void setupListeners();

    /**
     * Returns the title to use for the header title.
     *
     * @return title string
     */
    protected abstract String getHeaderTitle();

    /**
     * Looks up the header views inside the included header layout. They all stay null when the
     * layout has no header, and each is checked before use. The title is upper-cased and set only
     * when getHeaderTitle returns non-empty text; otherwise the layout's own text remains.
     */
    protected void initHeader()
    {
        headerView = findViewById(R.id.recipe_header);
        if (headerView != null) {
            titleView = headerView.findViewById(R.id.recipe_header_title);
            subtitleView = headerView.findViewById(R.id.recipe_header_subtitle);

            backButton = headerView.findViewById(R.id.recipe_header_button_back);
            closeButton = headerView.findViewById(R.id.recipe_header_button_close);
            menuButton = headerView.findViewById(R.id.recipe_header_button_menu);

            if (titleView != null) {
                ViewStyler.applyStyle(getApplicationContext(), ViewStyler.HEADER_STYLE, titleView);

                String titleString = getHeaderTitle();
                if (!TextUtils.isEmpty(titleString)) {
                    titleView.setText(TextUtils.isEmpty(titleString) ? "" : titleString.toUpperCase());
                }
            }

            if (subtitleView != null) {
                ViewStyler.applyDefault(getApplicationContext(), subtitleView);
            }

            if (backButton != null) {
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks are ignored while ClickGuard reports a block.
                        if (ClickGuard.isBlocked()) return;
                        goBack();
                    }
                });
            }

        }
    }

    /**
     * bindStep guards only on containerLayout and then uses the other fields without null checks,
     * so a layout that has the step wrapper must also contain the other step views.
     */
    protected void initViews()
    {
        containerLayout = (LinearLayout) findViewById(R.id.recipe_step_wrapper);
        imageView = (ImageView) findViewById(R.id.recipe_step_image);
        titleText = (TextView) findViewById(R.id.recipe_step_image_title);
        iconView = (ImageView) findViewById(R.id.recipe_step_image_only_icon);
        subtitleText = (TextView) findViewById(R.id.recipe_step_subtitle);
        infoText = (TextView) findViewById(R.id.index_step_lbl_temperature);
        timeText = (TextView) findViewById(R.id.index_step_lbl_time);

        ViewStyler.applyStyle(getApplicationContext(), ViewStyler.TEXT_STYLE,
                titleText, subtitleText, timeText, infoText);
    }

    /**
     * Sets and displays a subtitle.
     *
     * @param subtitle  the text to display
     */
    protected void showSubtitle(String subtitle)
    {
        // Screens without a header have no subtitle view, so the call is ignored.
        if (subtitleView == null) {
            return;
        }

        // Empty or null text hides the view so that it takes no space.
        if (TextUtils.isEmpty(subtitle)) {
            subtitleView.setVisibility(View.GONE);

        } else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subtitle);
        }
    }

    /**
     * Fills the step panel from the given step and the current session, and does nothing when the
     * panel is absent or no session exists. The large title shows the session's total time, read
     * as minutes and formatted as hours, minutes and seconds. Tapping the panel opens the guide
     * activity, and the session status decides whether the icon ticker runs.
     */
    protected void bindStep(String title, final CookingStep step)
    {
        if (containerLayout == null) {
            return;
        }

        CookingSession session = SteamGuideScheduler.getInstance().getCurrentTask();
        if (session == null) {
            return;
        }

        // Multiplying by 60000 turns minutes into milliseconds: 95 minutes gives 5,700,000 ms,
        // shown as "01:35:00". The minute and second fields subtract the whole hours and whole
        // minutes, so each stays within 0–59.
        long totalTime = session.getTotalTime() * 60000;
        String formatedTotalTime = String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(totalTime),
                TimeUnit.MILLISECONDS.toMinutes(totalTime) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(totalTime)),
                TimeUnit.MILLISECONDS.toSeconds(totalTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(totalTime)));

        // Image
        Glide.with(getApplicationContext()).asBitmap().load(step.getSteamingFunctionImage()).placeholder(R.drawable.rect_grey).centerCrop().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(new CustomTarget<Bitmap>() {
            // The image loads asynchronously, and the placeholder shows until the bitmap arrives.
            // A darkening color filter is then applied over the bitmap.
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                imageView.setImageBitmap(resource);
                imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.background_darken_20), PorterDuff.Mode.SRC_ATOP);
            }
            @Override public void onLoadCleared(Drawable placeholder) {}
        });

        titleText.setText(formatedTotalTime);
        subtitleText.setText(title);

        // Temperature
        if (TextUtils.isEmpty(step.getCoreTemperature())) {
            infoText.setVisibility(View.GONE);
        } else {
            infoText.setVisibility(View.VISIBLE);
            infoText.setText(getString(R.string.recipe_index_temp, step.getCoreTemperature()));
        }

        // Time & Temperature
        if ((step.getTemperature()).length() == 2) {
            timeText.setText(getString(R.string.recipe_index_temp, step.getTemperature()));
        } else {
            timeText.setText(getString(R.string.recipe_index_celsius, step.getTemperature()));
        }

        containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isBlocked()) return;
                // Double check that we have the recipe.
                CookingSession session = SteamGuideScheduler.getInstance().getCurrentTask();
                if (session != null && session.getRecipe() != null) {
                    SessionManager.getInstance().setRecipe(session.getRecipe());
                }
                startGuideActivity();
            }
        });

        // Status 1 is treated as running, so the icon animates; any other status stops the
        // animation.
        boolean isRunning = (session.getStatus() == 1) ? true : false;
        updateTicker(isRunning);
    }

    /**
     * Keeps at most one live ticker. A running one is left alone, and a stopped or missing one is
     * replaced by a fresh instance and started. Stopping drops the ticker and resets the icon to
     * its static drawable.
     */
    private void updateTicker(boolean run)
    {
        if (containerLayout == null) {
            return;
        }

        if (run) {
            if (countdownTicker == null) {
                countdownTicker = new CountdownTicker();
            } else if (countdownTicker.running) {
                return;
            } else {
                countdownTicker = new CountdownTicker();
            }
            countdownTicker.start();

        } else {
            if (countdownTicker != null) {
                countdownTicker.stop();
                countdownTicker = null;
                if (iconView != null) {
                    iconView.setImageResource(R.drawable.ic_dampfgaren);
                }
            }
        }
    }

    protected void applyExitTransition()
    {
        // back transition
        overridePendingTransition(R.anim.anim_no_change, R.anim.anim_slide_out_right);
    }

    protected void onPreCreate()
    {
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // overridePendingTransition has to follow the finish that super.onBackPressed triggers, so
        // it comes after that call.
        applyExitTransition();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // onPreCreate runs before the layout is set and onBeforeInit runs after it. The header and
        // step views are then found before initData and setupListeners, so subclasses can use
        // those views in both.
        super.onCreate(savedInstanceState);
        onPreCreate();

        setContentView(getLayoutResId());

        onBeforeInit();

        initHeader();
        initViews();

        initData();

        setupListeners();
    }

    /**
     * With sticky delivery, registering in onStart immediately delivers the last posted update, so
     * a returning screen shows its step without recomputing it. Only type "0" updates bind the
     * panel.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(SessionUpdateEvent event)
    {
        if (containerLayout == null) {
            return;
        }

        if (event.type.equals("0")) {
            bindStep(event.subtitle, event.step);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (containerLayout == null) {
            return;
        }

        CookingSession session = SteamGuideScheduler.getInstance().getCurrentTask();
        // Status 0 counts as no session. In that case the panel is hidden and the service is not
        // started.
        boolean hasSession = (session != null && session.getStatus() != 0) ? true : false;

        if (hasSession) {
            ServiceUtils.startServiceIfNotRunning(getApplicationContext(), RecipeSteamGuideTaskService.class);

            // A sticky update already carries the current step, so findStep runs only when none
            // has been posted yet.
            if (!EventBusRegistry.hasStickyEvent(SessionUpdateEvent.class)) {
                findStep(session);
            }
        }

        setContentVisible(hasSession);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        EventBusRegistry.register(this);
    }

    @Override
    protected void onStop()
    {
        // Unregistering here keeps events from reaching the screen while it is stopped. The ticker
        // is stopped as well, since its thread would otherwise keep posting.
        EventBusRegistry.unregister(this);

        if (countdownTicker != null) {
            countdownTicker.stop();
        }
        countdownTicker = null;
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ImageChangedEvent event)
    {
        if (iconView != null) {
            // colorIndex indexes STEAM_PANEL_FRAMES; the ticker sends 0 to 4, so the array needs at
            // least five entries.
            iconView.setImageResource(ThemeConstants.STEAM_PANEL_FRAMES[event.colorIndex]);
        }
    }

    /**
     * Works out where the session is now and posts it as a sticky update event. Past pause
     * durations are summed, a pause still in progress is subtracted only while status is 2, and
     * the remaining time is converted to whole minutes.
     */
    private void findStep(CookingSession session)
    {
        Logger.debug("findStep!");

        long pauseTime = 0L;
        for (Long p : session.getPausedTimes()) {
            pauseTime += p.longValue();
        }

        long now = System.currentTimeMillis();
        long pauseDiff = (session.getStatus() == 2 && session.getPausedTimestamp() != 0) ? now - session.getPausedTimestamp() : 0;

        long duration = now - session.getStartTimestamp();
        // Elapsed minus the current pause (only while paused) minus past pauses. E.g. started 30
        // min ago, paused 5 min ago, earlier pauses 3 min: 22 min.
        long diff = duration - pauseDiff - pauseTime;

        long realDuration = diff / 1000 / 60;

        boolean completed = false;
        int pos = 0;
        CookingStep step = null;
        // Picks the first step whose time is greater than the elapsed minutes: with step times 10,
        // 25 and 40 and 22 elapsed minutes, pos becomes 1. If the loop ends without a match, step
        // is the last one, and completed is set only when the elapsed minutes exceed its time.
        for (int i = 0; i < session.getSteps().size(); i++) {
            step = session.getSteps().get(i);

            if (realDuration < step.getTime()) {
                pos = i;
                break;
            }

            if (i == session.getSteps().size() - 1 && realDuration > step.getTime()) {
                completed = true;
            }
        }

        // A session with no steps posts nothing.
        if (step != null) {
            long time = diff;
            // The elapsed time uses the same hour, minute and second split as bindStep, so 22
            // minutes gives "00:22:00".
            String formatedTime = String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(time),
                    TimeUnit.MILLISECONDS.toMinutes(time) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time)),
                    TimeUnit.MILLISECONDS.toSeconds(time) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time)));

            EventBusRegistry.postSticky(new SessionUpdateEvent("0", "", formatedTime, realDuration, diff, pos, step, completed));
        }
    }

    protected void goBack()
    {
        onBackPressed();
    }

    protected void finishWithTransition()
    {
        finish();
        applyExitTransition();
    }

    private void startGuideActivity()
    {
        Intent intent = new Intent(getApplicationContext(), RecipeSteamGuideActivity.class);
        startActivity(intent);

        // Opens the guide with a slide-from-bottom animation in place of the default transition.
        overridePendingTransition(R.anim.none, R.anim.slide_from_bottom);
    }

    /**
     * The dialog is created on the first show (creating it shows it; a hide before that does
     * nothing), and repeated calls with the same flag neither show it twice nor dismiss it twice.
     */
    protected void setLoading(boolean show)
    {
        if (loadingHelper == null) {
            if (!show) return;
            loadingHelper = new LoadingDialog(this);
        }

        if (show) {
            if (!loadingHelper.isShowing()) {
                loadingHelper.show();
            }

        } else {
            if (loadingHelper.isShowing()) {
                loadingHelper.dismiss();
            }
        }
    }

    protected void showLoading(boolean show)
    {
        setLoading(show);
    }

    protected void closeScreen()
    {
        finishWithTransition();
    }

    protected void showErrorDialog(int imageRes, String title, String msg)
    {
        // The close button only dismisses the dialog, because back presses and outside touches
        // cannot cancel it.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(GuideBaseActivity.this).setTitle(title).setMessage(msg).setPositiveButton(R.string.text_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog;
        // Only a positive resource id adds an icon; zero or below creates the dialog without one.
        if (imageRes > 0) {
            dialog = dialogBuilder.setIcon(imageRes).create();
        } else {
            dialog = dialogBuilder.create();
        }
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // AlertDialog builds its content when first shown, so the text and button views are looked
        // up and styled after show.
        TextView text = (TextView) dialog.findViewById(android.R.id.message);
        TextView title2 = (TextView) dialog.findViewById(R.id.alertTitle);
        Button button1 = (Button) dialog.findViewById(android.R.id.button1);
        Button button2 = (Button) dialog.findViewById(android.R.id.button2);

        ViewStyler.applyStyle(getApplicationContext(), ViewStyler.HEADER_STYLE, title2);
        ViewStyler.applyDialogStyle(getApplicationContext(), text, button1, button2);
    }

    protected void setContentVisible(boolean visible)
    {
        if (containerLayout == null) {
            return;
        }

        containerLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Background thread that posts an ImageChangedEvent every second, with an index counting 0 to
     * 4 and back to 0. The main-thread subscriber turns each event into an icon frame.
     */
    class CountdownTicker implements Runnable
    {
        private int tick = 0;
        /**
         * Volatile so that a stop from the main thread is seen by the ticking thread, which exits
         * after its current sleep, up to one second later.
         */
        private volatile boolean running = false;

        CountdownTicker()
        {
        }

        /**
         * Starts ticking the overlay.
         */
        public void start()
        {
            running = true;
            // Resets the frame count so that each start begins at index 0.
            tick = 0;

            new Thread(this).start();
        }

        public void stop()
        {
            running = false;
        }

        @Override
        public void run()
        {
            while (running) {
                if (tick > 4) {
                    tick = 0;
                }

                EventBusRegistry.post(new ImageChangedEvent("", "", tick));
                tick++;

                try {
                    Thread.sleep(1000);

                } catch (InterruptedException e) {
                    // An interrupt does not end the loop; only stop does.
                    e.printStackTrace();
                }
            }
        }
    }
}
