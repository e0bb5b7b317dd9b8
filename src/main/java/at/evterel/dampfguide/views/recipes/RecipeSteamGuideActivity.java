/*
 * Runs a step-by-step steam-cooking guide for the recipe held by SessionManager. The recipe's
 * preparations are flattened into a time-ordered list of CookingSteps inside a CookingSession,
 * which drives the step details, a segmented progress ring with a draggable dial, and a section
 * list grouped by preparation. Actual playback belongs to SteamGuideScheduler: the play, pause and
 * stop controls start, pause, resume or stop its task, and the screen mirrors progress from sticky
 * SessionUpdateEvents. A local preview animation and dial drags can move the displayed step
 * without touching the scheduler, and a background StepTicker cycles the status icon once a
 * second. Note text and photos reach the backend through ApiClient, with the recipe added to the
 * cookbook first when needed, and results come back as bus events.
 */
package at.evterel.dampfguide.views.recipes;

import util.ClickGuard;
import util.EventBusRegistry;
import util.Logger;
import util.ToastUtil;
import util.ViewStyler;

import events.CookbookAddedEvent;
import events.DeleteResultEvent;
import events.ImageChangedEvent;
import events.SessionUpdateEvent;
import events.TimerTickEvent;

import cache.RecipeCache;

import callbacks.ImagePickCallback;

import app.api.ApiClient;
import app.media.ImagePickerHelper;
import app.recipe.CookingMethod;
import app.recipe.MediaItem;
import app.recipe.Recipe;
import app.recipe.Recipe2;
import app.recipe2.CookingSession;
import app.recipe2.CookingStep;
import app.recipe2.Identifier;
import app.recipe2.ProgressSegment;
import app.recipe2.RecipeGroup;
import app.recipe2.RecipeItem;
import app.session.SessionManager;
import app.session.SteamGuideScheduler;
import app.ui.list.RankingAdapter;
import app.ui.list.SectionAdapter;
import app.ui2.MiscUtils;
import app.ui2.ThemeConstants;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.evterel.dampfguide.R;
import at.evterel.dampfguide.atlibrary.OvenProgressbar;
import at.evterel.dampfguide.views.features.OvenFeatureDetailsActivity;
import at.evterel.dampfguide.views.settings.SettingsActivity;
import at.evterel.dampfguide.views.videos.LocalVideoPlayerActivity;
import at.evterel.dampfguide.views.videos.YoutubeVideoPlayerActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.flipboard.bottomsheet.BottomSheetLayout;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ui.GuideBaseActivity;

/**
 * Screen hooks of GuideBaseActivity plus EventBus subscribers; the flags isRunning and
 * isPreviewing decide which taps, dial drags and session updates are acted on at any moment.
 */
public class RecipeSteamGuideActivity extends GuideBaseActivity
{
    // permission request code
    private static final int PERMISSION_REQUEST_CODE = 3244;

    /**
     * Container for the image picker's sheet, handed to ImagePickerHelper in setupMediaPicker.
     */
    private BottomSheetLayout bottomSheet = null;
    /**
     * Created in setupMediaPicker, fed activity and permission results, and released in onDestroy.
     */
    private ImagePickerHelper mediaPicker = null;

    // dialogs
    private AlertDialog renameDialog = null;

    // steaming guide data
    private Recipe2 recipe = null;

    /**
     * Built from recipe in buildCookingSession; its step list is what currentStep, the progress
     * ring and the section list index into.
     */
    private CookingSession session = null;

    /**
     * Note text and photo URIs waiting to be sent; set by saveNote or addPhoto, read by
     * uploadPendingImages and cleared when a DeleteResultEvent reports status "0".
     */
    private RecipeGroup pendingUpload = null;

    // periodic tasks
    private StepTicker ticker = null;

    /**
     * Index into session.getSteps() read by the ingredient and function taps; written by
     * seekToElapsed, by SessionUpdateEvents and zeroed by resetCooking.
     */
    private int currentStep = 0;

    /**
     * Written by preview ticks in the TimerTickEvent handler and zeroed by resetCooking, so
     * preview steps never move currentStep.
     */
    private int pendingStep = 0;

    // guide state
    private long elapsedMinutes = 0;
    /**
     * Set once the scheduler runs this recipe; blocks the preview start and dial seeking, and is
     * cleared by stopCooking and resetCooking but not by pauseCooking.
     */
    private boolean isRunning = false;
    /**
     * True from the first preview frame until resetCooking; while set, taps on ingredients and the
     * function image, dial drags and SessionUpdateEvents are ignored.
     */
    private boolean isPreviewing = false;

    // views
    private TextView guideTitleView;
    private TextView guideSubtitleView;
    private TextView guideBackButton;
    private TextView renameButton;
    private TextView photoButton;
    private TextView startButton;
    private TextView videoButton;
    private TextView stepTitle;
    private TextView stepTime;
    private TextView ingredientsButton;
    private TextView stepNote;
    private TextView stepHint;
    private TextView stepSubtitle;
    private TextView stepInfo;
    private TextView stepTag;
    private TextView stepWeight;
    private TextView totalTime;
    private ImageView stepImage;
    private TextView timerText;
    private ImageView statusIcon;
    private ImageView dial;
    private OvenProgressbar progressBar;
    private RecyclerView stepList;

    /**
     * Play is visible while nothing runs or the task is paused; pause and stop are visible while
     * it runs.
     */
    private ImageView playButton;
    private ImageView pauseButton;
    private ImageView stopButton;

    // runtime data
    private CookingStep lastStep = null;

    /**
     * Created lazily in setupStepList; its selected index marks the preparation group of the step
     * shown.
     */
    private SectionAdapter stepAdapter = null;

    // -------------------------------------------------------------------------
    // Init methods
    // -------------------------------------------------------------------------

    @Override
    protected int getLayoutResId()
    {
        return R.layout.activity_recipe_guide;
    }

    @Override
    protected String getHeaderTitle()
    {
        // Left empty because setupHeader writes the title into guideTitleView itself.
        return "";
    }

    @Override
    protected void initData()
    {
        // Only looks up and styles views; setupListeners later loads the recipe and session and
        // relies on the views found here.
        bottomSheet = findViewById(R.id.recipe_guide_bottom_sheet);

        guideTitleView = findViewById(R.id.header_text_view);
        guideSubtitleView = findViewById(R.id.header_subtext_view);
        guideBackButton = findViewById(R.id.header_back_view);
        photoButton = findViewById(R.id.photo_text_view);
        renameButton = findViewById(R.id.rename_text_view);
        startButton = findViewById(R.id.start_text_view);
        videoButton = findViewById(R.id.rdetails_video_tv);
        stepTitle = findViewById(R.id.rdetails_stepname_tv);
        stepTime = findViewById(R.id.rdetails_steptime_tv);
        ingredientsButton = findViewById(R.id.rdetails_ingredients_btn);
        stepNote = findViewById(R.id.rdetails_note_tv);
        stepHint = findViewById(R.id.rdetails_core_lbl);
        stepSubtitle = findViewById(R.id.rdetails_core_tv);
        stepInfo = findViewById(R.id.rdetails_info2_tv);
        progressBar = findViewById(R.id.progress_bar);
        dial = findViewById(R.id.dial_image_view);
        stepTag = findViewById(R.id.recipe_step_tag);
        stepImage = findViewById(R.id.open_function_detail_btn);
        stepWeight = findViewById(R.id.recipe_step_weight);
        totalTime = findViewById(R.id.rdetails_totaltime_tv);
        statusIcon = findViewById(R.id.rdetails_status_img);
        timerText = findViewById(R.id.dial_time_text_view);
        playButton = findViewById(R.id.play_image_view);
        pauseButton = findViewById(R.id.pause_image_view);
        stopButton = findViewById(R.id.stop_image_view);
        stepList = findViewById(R.id.step_list_recycler);

        // add typography & theme values
        ViewStyler.applyStyle(getApplicationContext(), ViewStyler.STYLE_DEFAULT, guideTitleView, stepTitle, stepTime, ingredientsButton, stepNote);
        ViewStyler.applyTint(getApplicationContext(), guideSubtitleView, guideBackButton, photoButton, renameButton, startButton, videoButton, stepInfo, stepSubtitle, stepHint);
        ViewStyler.applyStyle(getApplicationContext(), ViewStyler.STYLE_ACCENT, stepTag, totalTime, timerText);

        // These colors are set after the ViewStyler calls, so the theme color from
        // SettingsActivity is what remains on these four views whatever the styler applied.
        stepNote.setTextColor(SettingsActivity.getThemeColor(getApplicationContext()));
        stepHint.setTextColor(SettingsActivity.getThemeColor(getApplicationContext()));
        stepSubtitle.setTextColor(SettingsActivity.getThemeColor(getApplicationContext()));
        stepInfo.setTextColor(SettingsActivity.getThemeColor(getApplicationContext()));
    }

    @Override
    protected void setupListeners()
    {
        // Besides wiring listeners, this loads the recipe and builds the session, so the view
        // fields must already be bound.
        guideSubtitleView.setText(getString(R.string.notes_tips));

        // load selected recipe
        recipe = SessionManager.getInstance().getRecipe();

        // load running cooking session
        session = SteamGuideScheduler.getInstance().getCurrentTask();

        // check if request is same as cooking session
        if ((session != null)) {
            // recipe.getId() is dereferenced here, so a recipe must be set in SessionManager
            // before the screen opens. When the scheduler's task belongs to the same recipe id,
            // its recipe object is adopted so later edits act on the instance the task holds.
            if ((session.getRecipe() != null && session.getRecipe().getId().equals(recipe.getId()))) {
                // restore cooking session
                recipe = session.getRecipe();
            } else {
                // set cooking session to null if not same recipe
                session = null;
            }
        }

        // buildCookingSession replaces session with a freshly built one either way, so the lookup
        // above only decides which recipe object is used; scheduler state is copied back in there.
        setupHeader();
        setupMediaPicker();
        setupClickListeners();
        buildCookingSession();

        // hide video button if no video url
        if (TextUtils.isEmpty(recipe.getVideoUrl())) {
            // TextUtils.isEmpty treats null and "" alike, so the button also hides when the recipe
            // has no URL at all.
            videoButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void applyExitTransition()
    {
        overridePendingTransition(R.anim.transition_back, R.anim.slide_close);
    }

    private void setupHeader()
    {
        guideTitleView.setText(getString(R.string.steps_title));

        guideBackButton.setText(R.string.back);
        guideBackButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Taps for which ClickGuard.isDoubleClick reports true are dropped; every click
                // handler on this screen begins with the same check.
                if (ClickGuard.isDoubleClick()) return;
                onBackPressed();
            }
        });
    }

    private void setupMediaPicker()
    {
        mediaPicker = new ImagePickerHelper(this, bottomSheet);
        mediaPicker.setListener(new ImagePickCallback()
        {
            @Override
            public void onImagePicked(Uri result)
            {
                // A null result from the picker is ignored; addPhoto enforces the five-image limit
                // and the cookbook upload path.
                if (result != null) {
                    if (recipe == null) return;
                    addPhoto(result);
                }
            }
        });
    }

    // -------------------------------------------------------------------------
    // Click handlers
    // -------------------------------------------------------------------------

    private void setupClickListeners()
    {
        photoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (ClickGuard.isDoubleClick()) return;
                launchImagePicker();
            }
        });

        renameButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (ClickGuard.isDoubleClick()) return;
                showRenameDialogBox();
            }
        });

        startButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (ClickGuard.isDoubleClick()) return;

                // The start button only runs the visual preview, never the scheduler, and only
                // while the session status is 0 and nothing is running.
                if (session == null) return;

                // check if steaming process pending
                if (session.getStatus() == 0 && !isRunning) {
                    // start cooking animation
                    runTimerAnimation();
                }
            }
        });

        videoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (ClickGuard.isDoubleClick()) return;

                if (recipe == null) return;
                // hasVideo selects the YouTube player; otherwise the URL goes to the local video
                // player.
                playVideoNow(recipe.getVideoUrl(), recipe.hasVideo());
            }
        });

        ingredientsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (ClickGuard.isDoubleClick()) return;

                // Both this tap and the function-image tap read the step at currentStep, so they
                // follow the last seek or session update rather than the preview.
                if (session == null || isPreviewing) return;
                CookingStep step = session.getSteps().get(currentStep);
                showIngredients(step);
            }
        });

        stepImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (ClickGuard.isDoubleClick()) return;

                if (isPreviewing || session == null) return;
                CookingStep step = session.getSteps().get(currentStep);
                // Opens the details screen for the steaming function of the step at currentStep.
                openFeatureDetailsNow(step.getSteamingFunctionId());
            }
        });

        setupPlayerControls();
    }

    // -------------------------------------------------------------------------
    // Cooking session
    // -------------------------------------------------------------------------

    private void buildCookingSession()
    {
        // Preparations run one after another while the methods inside one preparation share its
        // time window: each preparation lasts as long as its longest method, and every step
        // receives the sum of all earlier preparations' durations. Example: preparation A with
        // methods of 10 and 25 minutes and preparation B with one of 15 gives A's steps offset 0,
        // B's step offset 25, and a session total of 40.
        if (recipe == null) return;
        int totalTime = 0;

        Comparator<CookingMethod> stepCompare = new Comparator<CookingMethod>()
        {
            @Override
            public int compare(CookingMethod s1, CookingMethod s2)
            {
                // Ascending by method time; Collections.sort reorders the list returned by
                // getCookingSteps in place.
                return Integer.valueOf(s1.getTime()).compareTo(s2.getTime());
            }
        };

        // list of all subtasks
        ArrayList<CookingStep> stepList = new ArrayList<>();
        // list of substeps
        ArrayList<CookingMethod> methodSteps;
        // list of oven levels
        ArrayList<Integer> levelList;

        for (Recipe tab : recipe.getPreparations()) {
            methodSteps = tab.getCookingSteps();

            // sort substeps by time
            Collections.sort(methodSteps, stepCompare);

            // Reset per preparation so the longest time and the level set never leak between
            // preparations.
            int maxStepTime = 0;

            levelList = new ArrayList<>();

            // build list of substeps
            for (CookingMethod cookingMethod : methodSteps) {
                // The second argument is the running total before this preparation, i.e. its start
                // offset in minutes.
                stepList.add(new CookingStep(cookingMethod, totalTime, tab));
                if (cookingMethod.getTime() > maxStepTime) maxStepTime = cookingMethod.getTime();

                // Level strings must be decimal integers or Integer.valueOf throws
                // NumberFormatException; empty levels are skipped and repeats are kept once.
                if (!TextUtils.isEmpty(cookingMethod.getLevel())) {
                    if (!levelList.contains(Integer.valueOf(cookingMethod.getLevel()))) {
                        levelList.add(Integer.valueOf(cookingMethod.getLevel()));
                    }
                }
            }

            // generate level array text
            StringBuilder levelsText = new StringBuilder();

            // Levels are sorted and joined with " & ", so methods on levels 3, 1 and 3 give the
            // text "1 & 3".
            Collections.sort(levelList);

            for (int level : levelList) {
                if (levelsText.length() > 0) levelsText.append(" & ");
                levelsText.append(level);
            }

            // add level array and oven time for main steps
            for (CookingStep cookingStep : stepList) {
                // Runs only after the inner loop has collected the preparation's maximum and
                // levels; steps from earlier preparations are left alone because their procedure
                // id differs.
                if (tab.getId().equals(cookingStep.getProcedureId())) {
                    cookingStep.setOvenTimeText(maxStepTime);
                    cookingStep.setProcedureOvenLevel(levelsText.toString());
                }
            }

            // The next preparation starts where this one's longest method ends.
            totalTime = totalTime + maxStepTime;
        }

        session = new CookingSession(recipe, totalTime, stepList);

        // Binding happens before the scheduler state is copied, so the view first shows step 0 and
        // is then moved if a stored task is resumed.
        bindCurrentStep();

        // restore temporary recipe session
        CookingSession currentSession = SteamGuideScheduler.getInstance().getCurrentTask();

        // Only a scheduler task for the same recipe id is copied into the new session; with a
        // status of 2 the dial and step are then positioned from that task's timestamps.
        if (session.getRecipe() != null && currentSession != null && currentSession.getRecipe() != null &&
                (session.getRecipe().getId().equals(currentSession.getRecipe().getId()))) {
            // recover session from scheduler
            session.copyFrom(currentSession);

            if (currentSession.getStatus() == 2) {
                // resume paused task
                resumeFromSession(currentSession);
            }
        }
    }

    private void bindCurrentStep()
    {
        // Fills the step panel from the first step, builds the progress ring and dial listener,
        // then refreshes the section list.
        if (recipe == null || session == null) return;

        final ArrayList<CookingStep> stepList = session.getSteps();

        // With no steps only two texts are cleared; the ring, the dial listener and the section
        // list are not built.
        if (stepList.size() == 0) {
            stepTime.setText("");
            ingredientsButton.setText("");
            return;
        }

        // bind first step
        stepTitle.setText(stepList.get(0).getProcedureName());
        stepTime.setText(getString(R.string.step_time, stepList.get(0).getProcedureOvenTime()));
        ingredientsButton.setText(getString(R.string.rdetails_layers, stepList.get(0).getProcedureOvenLevel()));
        stepNote.setText(stepList.get(0).getName());
        stepHint.setText(stepList.get(0).getProcedureOvenInfo());

        // Optional fields are hidden when empty rather than shown blank.
        if (TextUtils.isEmpty(stepList.get(0).getCoreTemperatureStr())) {
            stepSubtitle.setVisibility(View.GONE);
        }
        else {
            stepSubtitle.setVisibility(View.VISIBLE);
            stepSubtitle.setText(stepList.get(0).getCoreTemperatureStr());
        }

        if (TextUtils.isEmpty(stepList.get(0).getCookingStyle())) {
            stepInfo.setVisibility(View.GONE);
        }
        else {
            stepInfo.setVisibility(View.VISIBLE);
            stepInfo.setText(stepList.get(0).getCookingStyle());
        }

        stepTag.setText(stepList.get(0).getSteamingFunctionName());
        stepWeight.setText(getString(R.string.rdetails_weight, stepList.get(0).getTemperature()));
        totalTime.setText(session.getTotalTimeStr());

        // render main function image
        Glide.with(getApplicationContext()).asBitmap().load(stepList.get(0).getSteamingFunctionImage())
                .error(R.mipmap.ic_function_placeholder).dontAnimate().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                .into(new CustomTarget<Bitmap>()
        {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition)
            {
                stepImage.setImageBitmap(bitmap);
                stepImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
            }

            @Override
            public void onLoadCleared(Drawable placeholder)
            {

            }
        });

        // build progress rings
        ArrayList<ProgressSegment> ovenProgresses = new ArrayList<>();

        // Each step gets a color from THEME_COLORS at its own index, so that array needs at least
        // one entry per step. A segment's size is the step time as a percentage of the session
        // total, e.g. 10 of 40 minutes gives 25; segments are added from the last step to the
        // first. With a total of 0 the float division yields NaN or infinity.
        for (int i = stepList.size() - 1; i >= 0; i--) {
            int color = getResources().getColor(ThemeConstants.THEME_COLORS[i]);

            stepList.get(i).setColor(color);
            ovenProgresses.add(new ProgressSegment(((float) stepList.get(i).getTime() / (float) session.getTotalTime()) * 100, stepList.get(i).getColor()));
        }

        // add progress rings and bind change listener
        progressBar.setOvenProgresses(ovenProgresses);
        progressBar.setOnProgressChanged(new OvenProgressbar.ProgressListener()
        {
            @Override
            public void onProgressChanged(float rotation)
            {
                // Dragging the dial seeks only while idle: not running, not previewing, and the
                // session status not 2.
                if (isRunning || isPreviewing || session == null || session.getStatus() == 2)
                    return;

                dial.setRotation(rotation);

                // seek temporary task on touch event
                DateFormat dateFormat = new SimpleDateFormat("mm");

                // Maps the drag angle to minutes so that half a turn covers the whole session.
                // Example: rotation 270 gives 90 / 180 = 0.5 of a 40-minute total, i.e. 20
                // minutes, and a rotation of 360 gives 0.
                float dialRotation = 360 - rotation;
                float seekMinutes = (dialRotation / 180) * (float) session.getTotalTime();

                try {
                    // SimpleDateFormat parses integers only and stops at the first non-digit, so
                    // "20.0" reads as 20 minutes and the fraction is dropped; lenient parsing
                    // rolls over, so "90.0" formats as "01:30:00". A text that starts without
                    // digits, such as "NaN", raises ParseException and the seek is skipped.
                    Date date = dateFormat.parse(String.valueOf(seekMinutes));

                    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
                    String dateFormatted = formatter.format(date);

                    timerText.setText(dateFormatted);

                    // The cast truncates, and this value later shifts the scheduler start time
                    // when play is pressed.
                    elapsedMinutes = (long) seekMinutes;

                    long seekMillis = elapsedMinutes * 60000L;
                    seekToElapsed(seekMillis);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });

        refreshStepList();
    }

    /**
     * Splits the milliseconds into hours, minutes and seconds, e.g. 5,430,000 ms gives "01:30:30",
     * and picks the first step whose time exceeds the whole elapsed minutes as currentStep.
     */
    private void seekToElapsed(long elapsedMillis)
    {
        // convert millis to minutes
        long minutes = (elapsedMillis / 1000) / 60;
        long hours = TimeUnit.MILLISECONDS.toHours(elapsedMillis);
        long minutes2 = TimeUnit.MILLISECONDS.toMinutes(elapsedMillis) - TimeUnit.HOURS.toMinutes(hours);
        long seconds2 = TimeUnit.MILLISECONDS.toSeconds(elapsedMillis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(elapsedMillis));
        String dateFormatted = String.format("%02d:%02d:%02d", hours, minutes2, seconds2);

        ArrayList<CookingStep> steps = session.getSteps();

        // If no step's time exceeds the elapsed minutes, the loop leaves step at the last one and
        // currentStep unchanged; with no steps, step stays null and showStep returns after
        // logging.
        CookingStep step = null;

        // scan rolling state and stop on next
        for (int i = 0; i < steps.size(); i++) {
            step = steps.get(i);
            if (minutes < step.getTime()) {
                currentStep = i;
                break;
            }
        }

        // update view to render prev/next step
        updateStepView(step, dateFormatted, minutes, elapsedMillis);
    }

    /**
     * Shared by seeking, resets and scheduler updates; places the dial and the remaining time for
     * the given position.
     */
    private void updateStepView(CookingStep step, String timerText, long minutes, long elapsedMillis)
    {
        // show step view
        showStep(step);

        // update time text
        this.timerText.setText(timerText);

        // The inverse of the drag mapping: 20 of 40 minutes turns the dial to -90, the same
        // position as a drag rotation of 270.
        float stepRotation = (float) minutes / (float) session.getTotalTime();
        dial.setRotation(stepRotation * -180);

        // add one second to the remaining time once elapsed time is running
        long diffMillis = (elapsedMillis > 0) ? 1000 : 0;

        // calculate and show remaining time
        String remainingTime = MiscUtils.formatDuration(session.getTotalTime() * 60000L - elapsedMillis + diffMillis);
        // One extra second is added once time is running. Example: 40 minutes total with 20
        // minutes elapsed passes 2,400,000 - 1,200,000 + 1000 = 1,201,000 ms to formatDuration.
        totalTime.setText(remainingTime);
    }

    /**
     * Fills the same fields as bindCurrentStep for an arbitrary step and moves the list selection
     * to that step's preparation group.
     */
    private void showStep(CookingStep step)
    {
        if (step == null || session == null) {
            Logger.debug("step is null");
            return;
        }

        stepTitle.setText(step.getProcedureName());
        stepTime.setText(getString(R.string.step_time, step.getProcedureOvenTime()));
        ingredientsButton.setText(getString(R.string.rdetails_layers, step.getProcedureOvenLevel()));
        stepNote.setText(step.getName());
        stepHint.setText(step.getProcedureOvenInfo());

        if (TextUtils.isEmpty(step.getCoreTemperatureStr())) {
            stepSubtitle.setVisibility(View.GONE);
        }
        else {
            stepSubtitle.setVisibility(View.VISIBLE);
            stepSubtitle.setText(step.getCoreTemperatureStr());
        }

        if (TextUtils.isEmpty(step.getCookingStyle())) {
            stepInfo.setVisibility(View.GONE);
        }
        else {
            stepInfo.setVisibility(View.VISIBLE);
            stepInfo.setText(step.getCookingStyle());
        }

        stepTag.setText(step.getSteamingFunctionName());
        stepWeight.setText(getString(R.string.rdetails_weight, step.getTemperature()));

        Glide.with(getApplicationContext()).asBitmap().load(step.getSteamingFunctionImage())
                .error(R.mipmap.ic_function_placeholder).dontAnimate().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                .into(new CustomTarget<Bitmap>()
        {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition)
            {
                stepImage.setImageBitmap(bitmap);
                stepImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
            }

            @Override
            public void onLoadCleared(Drawable placeholder)
            {

            }
        });

        // check if this step a different procedure
        List<RecipeItem> groupList = stepAdapter.getSections();

        // The first group that contains a step with this procedure id decides the selection;
        // stepAdapter must already exist, which refreshStepList ensures when bindCurrentStep
        // completes.
        for (int i = 0; i < groupList.size(); i++) {
            // check for matching step in this group
            for (CookingStep subtask : groupList.get(i).getSteps()) {
                if (subtask.getProcedureId().equals(step.getProcedureId())) {
                    // change active procedure if wrong
                    if (stepAdapter.getSelectedIndex() != i) {
                        stepAdapter.setSelectedIndex(i);
                        // Returning here after a selection change means lastStep is only updated
                        // when the right group was already selected.
                        return;
                    }
                }
            }
        }

        lastStep = step;
    }

    // -------------------------------------------------------------------------
    // Steaming Guide
    // -------------------------------------------------------------------------

    private void runTimerAnimation()
    {
        // Preview run: the dial turns half a turn in 8 seconds while the timer runs through the
        // whole session. Neither the scheduler nor the step list is changed here. isPreviewing blocks
        // seeking, the ingredient and function taps, and session updates until resetCooking clears
        // it.
        isPreviewing = true;
        timerText.setText("00:00:00");

        // reset dial rotation
        dial.setRotation(0);

        // reset active step
        stepAdapter.setSelectedIndex(0);

        // Fill is disabled, so the dial jumps back to its property rotation when the animation
        // ends.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new LinearInterpolator());
        animationSet.setFillAfter(false);
        animationSet.setFillEnabled(false);

        // Turns the dial from 0 to -180 degrees about its center, the same half turn that maps to
        // the full session in updateStepView.
        Animation animation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t)
            {
                super.applyTransformation(interpolatedTime, t);

                // Maps animation progress to session minutes, e.g. 0.25 of a 40-minute total gives
                // 10.0 and the text "00:10:00". Each frame posts a TimerTickEvent with tag "0",
                // which the subscriber turns into the step shown.
                float interpolatedMinutes = interpolatedTime * session.getTotalTime();

                DateFormat dateFormat = new SimpleDateFormat("mm");

                try {
                    Date date = dateFormat.parse(String.valueOf(interpolatedMinutes));

                    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
                    String dateFormatted = formatter.format(date);

                    timerText.setText(dateFormatted);

                    // dispatch timer tick event
                    EventBusRegistry.post(new TimerTickEvent("0", "", dateFormatted, interpolatedMinutes));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Restart transition while animation finished
                if (interpolatedTime == 1) {
                    // The reset is posted 300 ms later on the timer view's handler, so the final
                    // time stays visible briefly before everything returns to zero.
                    timerText.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // reset animation
                            resetCooking();
                        }
                    }, 300);
                }
            }
        };

        // apply timer animation
        animation.setDuration(8000);
        animationSet.addAnimation(animation);
        // An 8000 ms duration sweeps the whole session in eight seconds whatever its real length.
        dial.startAnimation(animationSet);

        // start ticker for update timer states
        updateTicker(true);
    }

    /**
     * Ends a preview: stops the ticker, clears both flags, the step indexes and the dial offset,
     * and shows the first step at zero; the session must have at least one step.
     */
    private void resetCooking()
    {
        updateTicker(false);
        isPreviewing = false;
        isRunning = false;
        pendingStep = 0;
        currentStep = 0;
        elapsedMinutes = 0;

        // reset step
        updateStepView(session.getSteps().get(currentStep), "00:00:00", 0, 0);
    }

    /**
     * isRunning is not set here; it becomes true when the next SessionUpdateEvent for a status
     * other than 2 arrives.
     */
    private void resumeCooking()
    {
        // start ticker for update timer states
        updateTicker(true);

        // animate controls
        animateControlsIn();

        // resume temporary task
        SteamGuideScheduler.getInstance().resumeTask();
    }

    /**
     * isRunning stays true, so dial seeking stays blocked; the SessionUpdateEvent for status 2
     * then shows only the play button.
     */
    private void pauseCooking()
    {
        // animate controls
        animateControlsOut();

        // stop updates on track
        updateTicker(false);

        // stop current session
        SteamGuideScheduler.getInstance().pauseTask();
    }

    /**
     * Reduces to paused timestamp minus start minus the summed paused parts, because the current
     * time cancels out. Example: start at 0, paused at 600,000 with earlier pauses summing 60,000
     * gives 540,000 ms, i.e. 9 minutes.
     */
    private void resumeFromSession(CookingSession currentSession)
    {
        long pausedTime = 0;

        for (long part : currentSession.getPausedTimes()) {
            pausedTime += part;
        }

        long current = System.currentTimeMillis();

        // update ui for task
        long seekMillis = current - currentSession.getStartTimestamp() - ((current - currentSession.getPausedTimestamp())) - pausedTime;
        seekToElapsed(seekMillis);
    }

    private void startSessionNow()
    {
        // Does nothing until buildCookingSession has created a session.
        if (session == null) return;

        // hand session to scheduler
        SteamGuideScheduler.getInstance().start(session);
        showRunningState();
    }

    private void restartSessionAt(long startMillis)
    {
        if (session == null) return;

        // hand session with shifted start time to scheduler
        SteamGuideScheduler.getInstance().startAt(session, startMillis);
        showRunningState();
    }

    private void showRunningState()
    {
        // Marks the guide running and swaps the play button for pause and stop; the ticker starts
        // only if none is already ticking.
        isRunning = true;
        animateControlsIn();
        updateTicker(true);
    }

    private void setupPlayerControls()
    {
        playButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (ClickGuard.isDoubleClick()) return;

                // Three cases: a task for this recipe is resumed, a task for another recipe
                // prompts to stop it, and with no task a new one starts, shifted by any dial seek.
                final CookingSession currentSession = SteamGuideScheduler.getInstance().getCurrentTask();

                if (currentSession != null) {
                    if (session == null) return;
                    // check if temporary session is this recipe
                    if (session.getRecipe() != null && currentSession.getRecipe() != null && (session.getRecipe().getId().equals(currentSession.getRecipe().getId()))) {
                        // resume temporary session
                        resumeCooking();
                    }
                    else {
                        // ask user to stop existing session
                        showStopDialog();
                    }
                }
                else {
                    // A dial seek to 20 minutes starts the task at now minus 1,200,000 ms;
                    // elapsedMinutes is then cleared so a later start is not shifted again.
                    if (elapsedMinutes > 0) {
                        // calculate target start time from start time
                        long targetMillis = System.currentTimeMillis() - (elapsedMinutes * 60000);
                        // start cooking session at targeted time
                        restartSessionAt(targetMillis);

                        // reset elapsed time
                        elapsedMinutes = 0;
                    }
                    else {
                        // start cooking session now
                        startSessionNow();
                    }
                }
            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (ClickGuard.isDoubleClick()) return;

                // Pause has no dialog; stopping always asks for confirmation first.
                pauseCooking();
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (ClickGuard.isDoubleClick()) return;

                showStopDialog();
            }
        });
    }

    /**
     * Pause and stop spring to their layout position from opposite offsets of the play button's
     * pivot, while play shrinks over 100 ms and is removed when the shrink ends.
     */
    private void animateControlsIn()
    {
        // slide in pause and stop buttons
        final SpringForce bounceConfig = new SpringForce(0).setDampingRatio(0.5f).setStiffness(SpringForce.STIFFNESS_LOW);
        SpringAnimation animator = new SpringAnimation(pauseButton, DynamicAnimation.TRANSLATION_X).setSpring(bounceConfig);
        // Starting at +pivotX and -pivotX makes the two buttons appear to come out from the play
        // button's center.
        animator.setStartValue(playButton.getPivotX());
        animator.start();
        pauseButton.setVisibility(View.VISIBLE);

        SpringForce stopConfig = new SpringForce(0).setDampingRatio(0.5f).setStiffness(SpringForce.STIFFNESS_LOW);
        SpringAnimation animator2 = new SpringAnimation(stopButton, DynamicAnimation.TRANSLATION_X).setSpring(stopConfig);
        animator2.setStartValue(-playButton.getPivotX());
        animator2.start();
        stopButton.setVisibility(View.VISIBLE);

        // shrink play button
        Animation fadeOutAnim = new ScaleAnimation(1, 0, 1, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        fadeOutAnim.setFillAfter(false);
        fadeOutAnim.setDuration(100);
        fadeOutAnim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                playButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });
        playButton.startAnimation(fadeOutAnim);
    }

    /**
     * The reverse of animateControlsIn: pause and stop spring outward to the play button's pivot
     * offsets and are hidden when their springs end, while play springs back in scale from 0.
     */
    private void animateControlsOut()
    {
        // slide out animation of pause button
        final SpringForce bounceConfig = new SpringForce(this.playButton.getPivotX()).setDampingRatio(SpringForce.DAMPING_RATIO_LOW_BOUNCY).setStiffness(SpringForce.STIFFNESS_HIGH);
        SpringAnimation animator = new SpringAnimation(pauseButton, DynamicAnimation.TRANSLATION_X).setSpring(bounceConfig);
        animator.setStartValue(0);
        animator.addEndListener(new DynamicAnimation.OnAnimationEndListener()
        {
            @Override
            public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity)
            {
                // The canceled flag is not checked, so the button is hidden whether the spring
                // finished or was interrupted.
                pauseButton.setVisibility(View.GONE);
            }
        });
        animator.start();
        pauseButton.setVisibility(View.VISIBLE);

        // slide out animation of stop button
        SpringForce stopConfig = new SpringForce(-this.playButton.getPivotX()).setDampingRatio(SpringForce.DAMPING_RATIO_LOW_BOUNCY).setStiffness(SpringForce.STIFFNESS_HIGH);
        SpringAnimation animator2 = new SpringAnimation(stopButton, DynamicAnimation.TRANSLATION_X).setSpring(stopConfig);
        animator2.setStartValue(0);
        animator2.addEndListener(new DynamicAnimation.OnAnimationEndListener()
        {
            @Override
            public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity)
            {
                stopButton.setVisibility(View.GONE);
            }
        });
        animator2.start();
        stopButton.setVisibility(View.VISIBLE);

        // scale in animation of play button
        SpringForce pivotConfig = new SpringForce(playButton.getScaleX()).setDampingRatio(0.5f).setStiffness(SpringForce.STIFFNESS_LOW);
        SpringAnimation pivotAnimator = new SpringAnimation(playButton, DynamicAnimation.SCALE_X).setSpring(pivotConfig);
        pivotAnimator.setStartValue(0);
        pivotAnimator.start();
        playButton.setVisibility(View.VISIBLE);
    }

    private void showStopDialog()
    {
        // Confirming calls stopCooking; the negative button only dismisses.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.alert).setMessage(R.string.stop_popup)
                .setPositiveButton(R.string.stop_lbl, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        stopCooking();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                })
                .setIcon(R.mipmap.ic_dialog_alert).create();

        // Not cancelable by back or outside taps, so one of the two buttons must be chosen.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Title, message and buttons are looked up after show, once the dialog's content views
        // exist.
        TextView msgControl = dialog.findViewById(android.R.id.message);
        TextView titleId = dialog.findViewById(R.id.alertTitle);
        Button btn1 = dialog.findViewById(android.R.id.button1);
        Button btn2 = dialog.findViewById(android.R.id.button2);

        ViewStyler.applyStyle(getApplicationContext(), ViewStyler.STYLE_DEFAULT, titleId);
        ViewStyler.applyTint(getApplicationContext(), msgControl, btn1, btn2);
    }

    /**
     * Also reached from a stopped SessionUpdateEvent; returns the dial, step panel and list
     * selection to the first step after the scheduler task is stopped.
     */
    private void stopCooking()
    {
        isRunning = false;

        // animate controls
        animateControlsOut();

        // turn off temporary task
        SteamGuideScheduler.getInstance().stopTask();

        // stop update process
        updateTicker(false);

        // reset progress bar
        if (session != null) {
            // Skipped without a session; the list selection below is reset either way.
            updateStepView(session.getSteps().get(0), "00:00:00", 0, 0);
        }

        // reset step list
        stepAdapter.setSelectedIndex(0);
    }

    // -------------------------------------------------------------------------
    // Rename methods
    // -------------------------------------------------------------------------

    private void showRenameDialogBox()
    {
        // Edits the recipe note, not a photo name, despite the dialog title resource.
        if (recipe == null) return;

        View alertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.app_rename_dialog, null, false);

        // assign dialog theme light/dark
        ViewStyler.applyDialogLayout(getApplicationContext(), alertView);

        final EditText nameInput = alertView.findViewById(R.id.name_edit_text);
        nameInput.setText(recipe.getNote());

        // The builder's Save listener is empty; the real handler is set in onShow so that tapping
        // Save does not dismiss the dialog automatically.
        renameDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.rename_photo_title)).setView(alertView)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                })
                .setIcon(R.mipmap.ic_dialog_rename).create();

        renameDialog.setCanceledOnTouchOutside(false);
        renameDialog.setOnShowListener(new DialogInterface.OnShowListener()
        {

            @Override
            public void onShow(DialogInterface dialogInterface)
            {
                // Replacing the button's click listener stops AlertDialog's auto-dismiss; the
                // dialog stays open until a DeleteResultEvent with status "0" dismisses it.
                renameDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        String newName = nameInput.getText().toString();
                        // The note is changed on the local recipe before the upload, so it shows
                        // even if the request later fails.
                        recipe.setNote(newName);

                        // save into cloud
                        saveNote(newName);
                    }
                });
            }
        });

        renameDialog.show();

        TextView msgControl = renameDialog.findViewById(android.R.id.message);
        TextView titleId = renameDialog.findViewById(R.id.alertTitle);

        if (titleId != null) {
            titleId.setAllCaps(true);
            titleId.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.btn_text_color));
        }

        Button btn1 = renameDialog.findViewById(android.R.id.button1);
        Button btn2 = renameDialog.findViewById(android.R.id.button2);

        ViewStyler.applyStyle(getApplicationContext(), ViewStyler.STYLE_DEFAULT, titleId);
        ViewStyler.applyTint(getApplicationContext(), msgControl, btn1, btn2);
    }

    /**
     * Shown from onStart while the first-time flag is unset; only an OK with the box ticked sets
     * that flag, so the dialog returns on each start otherwise.
     */
    private void showConfirmDialog()
    {
        // first-time info dialog
        View alertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.app_confirm_dialog, null, false);

        final TextView checkBox = alertView.findViewById(R.id.cb_control);
        final View checkView = alertView.findViewById(R.id.cb_checkbox);
        final TextView checkLabel = alertView.findViewById(R.id.cb_text);

        // The box's checked state lives in its tag as a Boolean, starting at false.
        checkView.setTag(false);
        checkView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                boolean checked = (boolean) checkView.getTag();
                checkView.setTag(!checked);

                // checked is the state before the toggle, so a box that was on turns off and vice
                // versa; the label below toggles the same tag.
                checkView.setBackgroundResource((checked) ? R.drawable.license_checkbox_off : R.drawable.license_checkbox_on);
            }
        });

        // bind click event on check label
        checkLabel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                boolean checked = (boolean) checkView.getTag();
                checkView.setTag(!checked);

                checkView.setBackgroundResource((checked) ? R.drawable.license_checkbox_off : R.drawable.license_checkbox_on);
            }
        });

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.title)
                .setView(alertView)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        boolean checked = (boolean) checkView.getTag();

                        // save if checked
                        if (checked) SessionManager.getInstance().markSteamingGuideFirstShown();
                    }
                }).create();

        // The only way out is the OK button.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        TextView msgControl = dialog.findViewById(android.R.id.message);
        TextView titleId = dialog.findViewById(R.id.alertTitle);
        Button btn1 = dialog.findViewById(android.R.id.button1);
        Button btn2 = dialog.findViewById(android.R.id.button2);

        ViewStyler.applyStyle(getApplicationContext(), ViewStyler.STYLE_DEFAULT, titleId);
        ViewStyler.applyTint(getApplicationContext(), alertView, btn1, btn2);
    }

    /**
     * Requires a recipe; the upload carries the new note text and no images.
     */
    public void saveNote(String name)
    {
        // create upload with the new note text and no images
        pendingUpload = new RecipeGroup(name, new ArrayList<Uri>());

        // If the recipe is not yet in the cookbook, the upload waits for a CookbookAddedEvent with
        // status "0", which then calls uploadPendingImages.
        if (recipe.isInCookbook()) {
            // upload note to backend
            uploadPendingImages();
        }
        else {
            // add recipe to cookbook first
            addRecipeToCookbook();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TimerTickEvent event)
    {
        // Only ticks tagged "0", which the preview animation posts, are handled. Each tick also
        // sets isPreviewing, so session updates are ignored until resetCooking runs.
        if (event.tag.equals("0")) {
            // Set again on every tick so a preview also blocks session updates that arrive before
            // the first frame's flag.
            isPreviewing = true;

            if (session == null) return;

            // Same scan as seekToElapsed but driven by the preview's elapsed minutes and storing
            // pendingStep; with no later step the last one is shown.
            ArrayList<CookingStep> stepList = session.getSteps();

            CookingStep step = null;

            // scanning rolling state and stop on next
            for (int i = 0; i < stepList.size(); i++) {
                step = stepList.get(i);
                if (event.elapsed < step.getTime()) {
                    pendingStep = i;
                    break;
                }
            }

            // show step
            showStep(step);
        }
    }

    /**
     * Sticky, so the latest posted update is delivered as soon as this screen registers, which
     * restores the running state when the guide is reopened.
     */
    @Override
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SessionUpdateEvent event)
    {
        // Only status "0" updates are handled; a stopped update resets the screen even during a
        // preview.
        if (!event.status.equals("0")) return;

        // check if session reverse or finished
        if (event.stopped) {
            stopCooking();
            return;
        }

        // do nothing when on countdown animation
        if (isPreviewing) return;

        // Updates for another recipe's task are ignored; recipe must not be null here.
        final CookingSession currentSession = SteamGuideScheduler.getInstance().getCurrentTask();

        if (currentSession == null || currentSession.getRecipe() == null) return;

        // check if temporary task is our selected recipe
        if ((currentSession.getRecipe().getId().equals(recipe.getId()))) {
            // add temporary recipe steps to our local session & update session view times
            if (currentSession.getStatus() == 2) {
                // stop ticker and show play button only
                updateTicker(false);
                // Status 2 shows play only and stops the icon ticker without moving the dial.
                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
                stopButton.setVisibility(View.GONE);
            }
            else {
                // show pause and stop buttons
                isRunning = true;
                playButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.VISIBLE);

                // start ticker for update timer states
                updateTicker(true);

                // The scheduler's step index and times replace any locally seeked position.
                currentStep = event.stepIndex;

                updateStepView(event.step, event.timeText, event.elapsedMinutes, event.elapsedMillis);
            }
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ImageChangedEvent event)
    {
        // Delivered on the main thread, which lets StepTicker post from its own thread while the
        // icon is changed here.
        if (statusIcon != null) {
            // event.index cycles from 0 to 4 in StepTicker, so STEAM_GUIDE_FRAMES needs at least five
            // entries.
            statusIcon.setImageResource(ThemeConstants.STEAM_GUIDE_FRAMES[event.index]);
        }
    }

    // -------------------------------------------------------------------------
    // API callbacks
    // -------------------------------------------------------------------------

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CookbookAddedEvent event)
    {
        // Loading is cleared first so a failure toast is not hidden behind the loading state.
        setLoading(false);

        // On success the local flag is set so later saves go straight to upload, and the pending
        // note or photo is sent.
        if (event.status.equals("0")) {
            // set cookbook flag
            if (recipe != null) recipe.setInCookbook(true);

            // upload new images to recipe in cookbook
            uploadPendingImages();
        }
        else {
            ToastUtil.showMessage(getApplicationContext(), event.message);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeleteResultEvent event)
    {
        setLoading(false);

        // On success the pending upload is dropped, the rename dialog closes, and the cached
        // recipe is evicted and fetched again from the server.
        if (event.status.equals("0")) {
            // release any pending uploads
            pendingUpload = null;

            if (renameDialog != null) renameDialog.dismiss();

            // clear stored recipe from cache and fetch from server
            RecipeCache.getInstance().remove(recipe.getId());
            ApiClient.getInstance().fetchRecipe(recipe.getId());
        }
        else {
            ToastUtil.showMessage(getApplicationContext(), event.message);
        }
    }

    /**
     * The response arrives as a CookbookAddedEvent.
     */
    private void addRecipeToCookbook()
    {
        setLoading(true);
        ApiClient.getInstance().addRecipeToCookbook(recipe.getId());
    }

    /**
     * Loading stays on until a DeleteResultEvent arrives.
     */
    private void uploadPendingImages()
    {
        // Nothing is sent unless saveNote or addPhoto prepared an upload.
        if (pendingUpload == null) return;

        setLoading(true);

        ArrayList<File> fileList = new ArrayList<>();

        // build file list of selected images
        for (Uri uri : pendingUpload.getList()) {
            // Each URI becomes a File from its path; null URIs or paths are skipped, so an empty
            // list still sends the note text.
            if (uri != null && uri.getPath() != null) {
                fileList.add(new File(uri.getPath()));
            }
        }

        // save note text and picture into cloud
        ApiClient.getInstance().saveRecipeNote(recipe.getId(), pendingUpload.getName(), fileList);
    }

    // -------------------------------------------------------------------------
    // Navigation methods
    // -------------------------------------------------------------------------

    private void playVideoNow(String videoUrl, boolean youtube)
    {
        Intent intent;
        if (youtube) intent = new Intent(getApplicationContext(), YoutubeVideoPlayerActivity.class);
        else intent = new Intent(getApplicationContext(), LocalVideoPlayerActivity.class);
        // The player screens read the address from the "url" extra.
        intent.putExtra("url", videoUrl);
        startActivity(intent);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    private void openFeatureDetailsNow(String id)
    {
        // open main function by id
        Intent intent = new Intent(getApplicationContext(), OvenFeatureDetailsActivity.class);
        // The details screen reads the function id from the "id" extra.
        intent.putExtra("id", id);
        startActivity(intent);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    /**
     * Lists what goes on each oven level for the step's preparation in five fixed rows, top row
     * for level 5.
     */
    private void showIngredients(CookingStep step)
    {
        if (step == null) return;

        // build data provider
        ArrayList<Identifier> ingredients = new ArrayList<>();

        // Five empty rows are prepared so each level can be set by index.
        for (int i = 0; i < 5; i++) {
            ingredients.add(new Identifier(""));
        }

        String procedureId = step.getProcedureId();

        // find oven level/oven function for this step
        for (Recipe tab : recipe.getPreparations()) {
            // Only the first preparation whose id matches the step's procedure id is used.
            if (!tab.getId().equals(procedureId)) continue;
            // build oven levels string text
            for (CookingMethod sub : tab.getCookingSteps()) {
                // check if level defined
                if (!TextUtils.isEmpty(sub.getLevel())) {
                    // calculate index
                    int index = 5 - Integer.valueOf(sub.getLevel());

                    // get current level value
                    String levelText = ingredients.get(index).getValue();

                    // set or append the step name for this level
                    if (TextUtils.isEmpty(levelText)) {
                        // Rows map as index = 5 - level, so level 5 fills row 0 and level 1 fills
                        // row 4; levels outside 1 to 5 raise IndexOutOfBoundsException. Two
                        // methods on level 3 named A and B give row 2 the text "A, B".
                        ingredients.set(index, new Identifier(sub.getName()));
                    }
                    else {
                        ingredients.set(index, new Identifier(levelText + ", " + sub.getName()));
                    }
                }
            }

            break;
        }

        View alertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.app_ranking_dialog, null, false);
        RecyclerView recyclerView = alertView.findViewById(R.id.shop_recipe_list_recycler);

        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        RankingAdapter adapter = new RankingAdapter();
        recyclerView.setAdapter(adapter);

        adapter.setItems(ingredients);

        // create dialog window
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.ingredient_lbl)).setView(alertView)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                })
                .setIcon(R.mipmap.ic_dialog_ingredients).create();

        // The OK listener is replaced in onShow with an explicit dismiss.
        dialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialogInterface)
            {
                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        dialog.dismiss();
                    }
                });
            }
        });

        // Title and buttons are styled after show, once the views exist.
        dialog.show();

        // assign color

        TextView msgControl = dialog.findViewById(android.R.id.message);
        TextView titleId = dialog.findViewById(R.id.alertTitle);

        if (titleId != null) {
            titleId.setAllCaps(true);
            titleId.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.btn_text_color));
        }

        Button btn1 = dialog.findViewById(android.R.id.button1);
        Button btn2 = dialog.findViewById(android.R.id.button2);

        ViewStyler.applyStyle(getApplicationContext(), ViewStyler.STYLE_DEFAULT, titleId);
        ViewStyler.applyStyle(getApplicationContext(), ViewStyler.STYLE_DEFAULT, msgControl, btn1, btn2);
    }

    /**
     * Keeps the adapter and list wiring and replaces the groups each time the session is rebuilt.
     */
    private void refreshStepList()
    {
        // check if step adapter has to be initialized
        setupStepList();

        // update completed state from session status
        stepAdapter.setItems(buildStepGroups());
    }

    private void setupStepList()
    {
        // The adapter and the list's adapter are each set only once; later calls just replace
        // items.
        if (stepAdapter == null) {
            stepAdapter = new SectionAdapter(new ArrayList<RecipeItem>());
        }

        if (stepList.getAdapter() == null) {
            // create vertical linear layout manager
            stepList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            // assign adapter to list view
            stepList.setAdapter(stepAdapter);
        }
    }

    /**
     * Groups consecutive steps with the same procedure id into one RecipeItem, which takes its
     * header data from the group's first step; since buildCookingSession adds steps preparation by
     * preparation, each preparation forms one group.
     */
    private ArrayList<RecipeItem> buildStepGroups()
    {
        // build step groups for adapter
        ArrayList<RecipeItem> recipeList = new ArrayList<>();
        String procedureId = "";
        // build recipe item list
        for (CookingStep step : session.getSteps()) {
            if (!procedureId.equals(step.getProcedureId())) {
                recipeList.add(new RecipeItem(step.getProcedureId(), step.getTemperature(), step.getProcedureOvenTime(), step.getSteamingFunctionId(), step.getSteamingFunctionName(), step.getSteamingFunctionImage(), step.getSteamingFunctionDescription()));
                procedureId = step.getProcedureId();
            }

            // The step always joins the group most recently opened.
            RecipeItem recipeItem = recipeList.get(recipeList.size() - 1);
            recipeItem.addStep(step);
        }

        return recipeList;
    }

    /**
     * Add photo to the recipe.
     *
     * @param photo The photo to add.
     */
    public void addPhoto(Uri photo)
    {
        // check if recipe exists and limit to 5 images
        if (recipe != null && recipe.getNoteImages().size() < 5) {
            // add image to recipe notes
            ArrayList<MediaItem> mediaList = recipe.getNoteImages();
            // The photo is added to the local note images before upload, so the five-image limit
            // counts it at once.
            mediaList.add(new MediaItem(photo));
            recipe.setNoteImages(mediaList);

            // create temporary recipe for upload
            ArrayList<Uri> newPhotoList = new ArrayList<>();
            newPhotoList.add(photo);

            // Each photo is sent on its own with an empty note text, replacing any earlier pending
            // upload.
            pendingUpload = new RecipeGroup("", newPhotoList);

            // save new picture to recipe
            if (recipe.isInCookbook()) {
                // Same cookbook-first path as saveNote: without the flag the upload waits for
                // CookbookAddedEvent.
                uploadPendingImages();
            }
            else {
                addRecipeToCookbook();
            }
        }
        else if (recipe != null && recipe.getNoteImages().size() >= 5) {
            // At five or more images nothing is added and a limit message is shown.
            ToastUtil.show(getApplicationContext(), R.string.photo_limit_error);
        }
    }

    private void launchImagePicker()
    {
        if (mediaPicker != null) {
            // The picker opens through retryGalleryAccess; its result returns through the callback
            // set in setupMediaPicker.
            mediaPicker.retryGalleryAccess();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (mediaPicker != null) {
            // The picker sees the result before the base class does.
            mediaPicker.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy()
    {
        // The picker is released before the activity finishes tearing down.
        if (mediaPicker != null) mediaPicker.release();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only requests with this screen's code are forwarded to the picker; all requests still
        // reach the base class.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (mediaPicker != null) {
                mediaPicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStart()
    {
        // super.onStart registers this screen on the event bus
        super.onStart();

        // show first time info dialog
        if (!SessionManager.getInstance().isSteamingGuideFirstShown()) {
            // Checked on every start until the user confirms with the box ticked.
            showConfirmDialog();
        }
    }

    @Override
    protected void onStop()
    {
        // unregister event bus
        EventBusRegistry.unregister(this);

        // stop ticker
        if (ticker != null) ticker.stop();
        // The ticker thread sees the stop flag after its current sleep, so one more icon event can
        // still be posted for up to a second.
        ticker = null;

        super.onStop();
    }

    /**
     * Starting keeps an already ticking ticker instead of spawning a second thread; stopping
     * resets the icon to the white circle only when a ticker existed.
     */
    private void updateTicker(boolean active)
    {
        if (active) {
            // keep an already running ticker
            if (ticker != null && ticker.ticking) return;
            ticker = new StepTicker();
            ticker.start();
        }
        else {
            if (ticker != null) {
                ticker.stop();
                ticker = null;
                if (statusIcon != null)
                    statusIcon.setImageResource(R.mipmap.circle_white);
            }
        }
    }

    /**
     * Background loop that posts an ImageChangedEvent with index 0, 1, 2, 3, 4 and then 0 again,
     * one per second, until stop clears the flag.
     */
    class StepTicker implements Runnable
    {
        private int tickCount = 0;
        /**
         * volatile so the loop thread sees stop() called from the main thread.
         */
        private volatile boolean ticking = false;

        public void start()
        {
            ticking = true;
            // Every start restarts the frame sequence at 0 and runs on a new thread.
            tickCount = 0;

            Thread thread = new Thread(this);
            thread.start();
        }

        public void stop()
        {
            ticking = false;
        }

        @Override
        public void run()
        {
            while (ticking) {
                // Wraps after index 4, keeping indexes within the five frames used for the icon.
                if (tickCount > 4) tickCount = 0;

                // update circle image
                EventBusRegistry.post(new ImageChangedEvent("", "", tickCount));

                tickCount++;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt only logs; the loop continues while ticking is true.
                    e.printStackTrace();
                }
            }
        }
    }
}
