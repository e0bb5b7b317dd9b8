/*
 * Singleton that tracks one CookingSession. Starting a session stamps its start time, sets alarms
 * through AlarmScheduler, saves it with SessionManager and makes sure RecipeSteamGuideTaskService
 * runs. Pause, resume and stop set status 2, 1 and 0, and then cancel or rebuild the alarms and
 * update the saved copy. init must run first, because it supplies the application that every
 * service call needs and restores any saved session. Starting a session for a different recipe
 * stops the current one and starts the new one 500 ms later.
 */
package app.session;

import app.recipe2.CookingSession;
import app.recipe2.CookingStep;

import app.service.ServiceUtils;

import android.content.Context;
import android.os.Handler;

import at.evterel.dampfguide.AppApplication;
import at.evterel.dampfguide.service.RecipeSteamGuideTaskService;

import java.util.ArrayList;
import java.util.Iterator;

public class SteamGuideScheduler {

    private static SteamGuideScheduler instance;
    private AppApplication app = null;
    /**
     * The single session being guided, or null when none is active; it is shared by every public
     * method.
     */
    private CookingSession currentTask = null;

    private SteamGuideScheduler() {
    }

    private Context getAppContext() {
        return this.app.getApplicationContext();
    }

    public static SteamGuideScheduler getInstance() {
        if (instance == null) {
            synchronized (SteamGuideScheduler.class) {
                if (instance == null) {
                    instance = new SteamGuideScheduler();
                }
            }
        }
        return instance;
    }

    private void setCurrentTask(CookingSession cookingSession) {
        this.currentTask = cookingSession;
    }

    /**
     * Replaces the tracked session and sets one alarm per step. Callers decide whether an earlier
     * session has to be stopped first.
     */
    private void startTask(CookingSession cookingSession, long startTime) {
        setCurrentTask(cookingSession);
        this.currentTask.startAt(startTime);
        AlarmScheduler.getInstance().scheduleStepAlarms(this.currentTask.getSteps());
        SessionManager.getInstance().saveLaunchedRecipeTask(this.currentTask);
        ServiceUtils.startServiceIfNotRunning(
                getAppContext(),
                RecipeSteamGuideTaskService.class
        );
    }

    /**
     * Called from init: a persisted session keeps its start and pauses; a paused one stays paused,
     * a running one gets the alarms of the steps still ahead.
     */
    private void restoreTask() {
        // Loads from SessionManager only when nothing is held in memory, so an init repeated later
        // keeps the session already tracked.
        if (this.currentTask == null) {
            this.currentTask = SessionManager.getInstance().getLaunchedRecipeTask();
        }
        if (this.currentTask != null) {
            if (this.currentTask.getStatus() == 2) {
                pauseTask();
            } else {
                resumeTask();
            }
        }
    }

    /**
     * Alarms are cancelled and the saved copy is cleared before the service is stopped. A later
     * restore then finds nothing to resume.
     */
    public void stopTask() {
        AlarmScheduler.getInstance().cancelAll();
        CookingSession task = this.currentTask;
        if (task != null) {
            task.setStatus(0);
        }
        this.currentTask = null;
        SessionManager.getInstance().clearLaunchedRecipeTask();
        ServiceUtils.stopServiceIfRunning(
                getAppContext(),
                RecipeSteamGuideTaskService.class
        );
    }

    public CookingSession getCurrentTask() {
        return this.currentTask;
    }

    public boolean hasTask() {
        return this.currentTask != null;
    }

    public void init(AppApplication appApplication) {
        this.app = appApplication;
        restoreTask();
    }

    /**
     * The alarms are dropped here because resumeTask recomputes the remaining delays. The service
     * is still started, so it runs during the pause as well.
     */
    public void pauseTask() {
        CookingSession task = this.currentTask;
        if (task != null) {
            task.setStatus(2);
            AlarmScheduler.getInstance().cancelAll();
            SessionManager.getInstance().saveLaunchedRecipeTask(this.currentTask);
            ServiceUtils.startServiceIfNotRunning(
                    getAppContext(),
                    RecipeSteamGuideTaskService.class
            );
        }
    }

    /**
     * Elapsed cooking time is wall time since the start minus the sum of the paused entries, each
     * taken as milliseconds. Example: 25 minutes after the start with 5 minutes paused, elapsedMs
     * is 1200000. With steps at 15, 30 and 45 minutes, the first step still ahead is 30, so the
     * delays are 600000 and 1500000, and step 15 gets no alarm.
     */
    public void resumeTask() {
        CookingSession task = this.currentTask;
        if (task != null) {
            task.setStatus(1);
            Iterator iterator = task.getPausedTimes().iterator();
            long msPaused = 0L;
            while (iterator.hasNext()) {
                msPaused += ((Long) iterator.next()).longValue();
            }
            long elapsedMs = (
                    System.currentTimeMillis() -
                    this.currentTask.getStartTimestamp() -
                    msPaused
            );
            // A float minute count, so a partly elapsed minute still counts when it is compared
            // with a step's whole-minute time.
            float minutes = elapsedMs / 1000.0f / 60.0f;
            ArrayList steps = this.currentTask.getSteps();
            CookingStep nextStepTask = null;
            int foundIndex = 0;
            // The steps are taken to be in ascending time order. Every step after the first future
            // one is scheduled without its own time being checked.
            for (int i = 0; i < steps.size(); i++) {
                CookingStep step = (CookingStep) steps.get(i);
                if (minutes < step.getTime()) {
                    nextStepTask = step;
                    foundIndex = i;
                    break;
                }
            }
            ArrayList timestamps = new ArrayList();
            long delayMs = 0L;
            // With no step still ahead the list stays empty and no alarm is set.
            if (nextStepTask != null) {
                delayMs = (nextStepTask.getTime() * 60000L) - elapsedMs;
                timestamps.add(Long.valueOf(delayMs));
                for (int j = foundIndex + 1; j < steps.size(); j++) {
                    timestamps.add(Long.valueOf((((CookingStep) steps.get(j)).getTime() * 60000L) - elapsedMs));
                }
            }
            AlarmScheduler.getInstance().scheduleTimestamps(timestamps);
            SessionManager.getInstance().saveLaunchedRecipeTask(this.currentTask);
            ServiceUtils.startServiceIfNotRunning(
                    getAppContext(),
                    RecipeSteamGuideTaskService.class
            );
        }
    }

    /**
     * The start is wall-clock time, the same clock that resumeTask uses to measure elapsed time.
     */
    public void start(CookingSession cookingSession) {
        long time = System.currentTimeMillis();
        startAt(cookingSession, time);
    }

    /**
     * A null session is ignored. When nothing is tracked or the recipe ids match, the new session
     * takes over at once. Otherwise the current one is stopped first and the start is deferred,
     * and new Handler() requires the calling thread to have a Looper.
     */
    public void startAt(
        final CookingSession cookingSession,
        final long startTime
    ) {
        if (cookingSession == null) {
            return;
        }
        CookingSession currentTaskSrv = this.currentTask;
        if (currentTaskSrv == null || currentTaskSrv.getRecipe().getId().equals(
                cookingSession.getRecipe().getId()
        )) {
            startTask(cookingSession, startTime);
            return;
        }
        stopTask();
        // give the stopped service time to shut down before starting the new task
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        SteamGuideScheduler.this.startTask(cookingSession, startTime);
                    }
                },
                500
        );
    }
}
