/*
 * Tracks the current cooking session from SteamGuideScheduler on a background thread that polls
 * once a second. Each tick works out which step is due from the elapsed time minus pauses, then
 * posts a SessionUpdateEvent with that time and step. It raises a high-priority notification when
 * the step changes or the last step is over. The runner is created and started in onCreate only if
 * the scheduler has a task, and onDestroy stops it by clearing its flag. The lastStep field is
 * shared between the service and the runner thread.
 */
package at.evterel.dampfguide.service;

import events.SessionUpdateEvent;
import app.recipe2.CookingSession;
import app.recipe2.CookingStep;
import app.service.ChannelSupport;
import app.service.NotificationChannelFactory;
import app.session.SteamGuideScheduler;
import util.EventBusRegistry;
import util.Logger;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import at.evterel.dampfguide.R;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class RecipeSteamGuideTaskService extends Service {


    /**
     * Returned to every binding client; it has no members, so clients cannot call into the service
     * through it.
     */
    private LocalBinder binder = new LocalBinder();
    /**
     * Created lazily by ensureTaskRunner; stays null if the scheduler had no task when the service
     * was created.
     */
    private TaskRunner taskRunner = null;
    /**
     * Step seen on the previous tick, written only by the runner thread; it starts null so the
     * first tick records a step without notifying.
     */
    private CookingStep lastStep = null;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d("RecipeSteamGuideTaskService onCreate!!!!");
        // Because the runner is started here, it starts once per service instance; later start
        // requests only log.
        ensureTaskRunner();
    }

    @Override
    public void onDestroy() {
        Logger.d("RecipeSteamGuideTaskService onDestroy!!!!");
        if (taskRunner != null) {
            // Stopping only clears the flag, so the thread ends after its current tick and sleep
            // rather than at once.
            taskRunner.stop();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d("RecipeSteamGuideTaskService onStartCommand!!!!");
        // START_STICKY asks the system to recreate the service if its process is killed, and
        // onCreate then runs ensureTaskRunner again.
        return START_STICKY;
    }

    /**
     * Wakes the screen briefly and posts a notification with the fixed id 0, so each call replaces
     * any earlier one still shown instead of stacking.
     */
    private void showNotification() {
        PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = null;
        if (powerManager != null) {
            // ACQUIRE_CAUSES_WAKEUP with a bright-screen lock turns the display on; the 3000 ms
            // timeout releases the lock even if the release below is never reached.
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "dampfguide:wakelockTag");
            if (wakeLock != null) {
                // holds the wakelock for 3 seconds
                wakeLock.acquire(3000);
            }
        }

        // Same channel id as push messages use; re-registering an existing channel does not raise
        // its importance or change its sound, so the code that creates it first decides those.
        String CHANNEL_ID = "0";

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        int pendingIntentFlags = 0;
        // From Android 12 a PendingIntent must declare its mutability; older versions use a
        // one-shot intent instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            // Android 12 and newer
            pendingIntentFlags = PendingIntent.FLAG_IMMUTABLE;
        }else {
            // lower
            pendingIntentFlags = PendingIntent.FLAG_ONE_SHOT;
        }

        NotificationCompat.Builder notificationCompatBuilder =
                new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                        .setSmallIcon(R.drawable.notofi_icon)
                        .setContentTitle(getString(R.string.cookingnotifi))
                        .setContentText(getString(R.string.notifi_text))
                        .setAutoCancel(true)
                        .setVibrate(new long[]{1000, 1000, 1000})
                        .setSound(soundUri)
                        .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), pendingIntentFlags));

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        //Creating Channel
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8 and newer, sound, vibration and lights come from the channel settings
            // below rather than from the builder.
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            ChannelSupport.prepare();
            NotificationChannel notificationChannel = NotificationChannelFactory.create(CHANNEL_ID,
                    getString(R.string.cookingnotifi), NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.setDescription(getString(R.string.notifi_text));
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationChannel.setVibrationPattern(new long[]{1000, 1000, 1000});
            notificationChannel.setSound(soundUri, audioAttributes);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        if (notificationManager != null) {
            notificationManager.notify(0, notificationCompatBuilder.build());
        }

        if (wakeLock != null) {
            // Released right after posting; the timeout only matters if something above throws.
            wakeLock.release();
        }
    }

    /**
     * Starts the runner only when the scheduler reports a task, and otherwise tells the scheduler
     * to stop. An existing runner is reused, and it is not started again while its flag is set.
     */
    private void ensureTaskRunner() {
        if (SteamGuideScheduler.getInstance().hasTask()) {
            if (this.taskRunner == null) {
                this.taskRunner = new TaskRunner();
            }
            if (!this.taskRunner.isRunning()) {
                this.taskRunner.start();
            }
        } else {
            SteamGuideScheduler.getInstance().stopTask();
        }
    }

    /**
     * The running flag is volatile so that a stop() call from the main thread is seen by the loop
     * on its own thread.
     */
    class TaskRunner implements Runnable {

        private volatile boolean running = false;

        public boolean isRunning() {
            return this.running;
        }

        public void start() {
            // The flag is set before the thread starts, so the loop condition is true on its first
            // check.
            this.running = true;
            Thread t = new Thread(this);
            t.start();
        }

        public void stop() {
            this.running = false;
        }

        @Override
        public void run() {

            while (this.running) {
                // A session with a status other than 1 is only logged and polled again on the next
                // tick.
                CookingSession currentTask = SteamGuideScheduler.getInstance().getCurrentTask();
                if (currentTask != null) {
                    // status 1: task started
                    if (currentTask.getStatus() == 1) {

                        // Elapsed cooking time excludes every recorded pause: a start 12 minutes
                        // ago with pauses of 60000 and 60000 ms gives stopTime 600000 ms and
                        // minutes 10.
                        long timePausedTotal = 0;
                        for (Long pausedTime : currentTask.getPausedTimes()) {
                            timePausedTotal += pausedTime;
                        }

                        long stopTime = System.currentTimeMillis() - currentTask.getStartTimestamp() - timePausedTotal;
                        // Integer division truncates, so 599999 ms counts as 9 minutes.
                        long minutes = stopTime / 1000 / 60;

                        ArrayList<CookingStep> cookingSteps = currentTask.getSteps();
                        CookingStep currentStep = null;
                        boolean lastElement = false;
                        int stepId = 0;
                        // when all steps are over, the last step stays current with index 0
                        for (int i = 0; i < cookingSteps.size(); i++) {
                            CookingStep step = cookingSteps.get(i);
                            currentStep = step;
                            // step.getTime() is compared with total elapsed minutes, so it acts as
                            // the elapsed minute at which that step ends; with times 5, 12, 20 and
                            // minutes 7, step 1 matches and stepId is 1.
                            if (minutes < step.getTime()) {
                                stepId = i;
                                break;
                            } else {
                                // This needs minutes strictly above the last time: with times 5,
                                // 12, 20 and minutes 20, no step matches and lastElement stays
                                // false until minutes reaches 21.
                                if (i == (cookingSteps.size() - 1) && minutes > step.getTime()) {
                                    lastElement = true;
                                }
                            }
                        }
                        // currentStep stays null only when the session has no steps, and then
                        // nothing is posted this tick.
                        if (currentStep != null) {
                            // Hours, then minutes less whole hours, then seconds less whole
                            // minutes; 3725000 ms gives 01:02:05.
                            final String formattedDuration = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(stopTime), TimeUnit.MILLISECONDS.toMinutes(stopTime) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(stopTime)), TimeUnit.MILLISECONDS.toSeconds(stopTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(stopTime)));
                            // Posted on every tick, so subscribers get an update once a second.
                            EventBusRegistry.post(new SessionUpdateEvent("0", "",
                                    formattedDuration, minutes, stopTime, stepId, currentStep, lastElement));

                            // The first tick only records the step, so the step the session starts
                            // in gets no notification.
                            if (RecipeSteamGuideTaskService.this.lastStep == null) {
                                RecipeSteamGuideTaskService.this.lastStep = currentStep;
                            }
                            // A changed step id between ticks gives one notification per step
                            // transition.
                            if (!RecipeSteamGuideTaskService.this.lastStep.getId().equals(currentStep.getId())) {
                                RecipeSteamGuideTaskService.this.lastStep = currentStep;
                                showNotification();
                            }
                            if (lastElement) {
                                // last step is over
                                showNotification();
                                // done!
                                SteamGuideScheduler.getInstance().stopTask();

                            }
                        }
                    } else {
                        Logger.d("task is not start!!");
                    }
                } else {
                    // With no session left, the scheduler task is stopped and the loop exits,
                    // ending this thread.
                    SteamGuideScheduler.getInstance().stopTask();
                    break;
                }

                try {
                    // Sets the one-second poll interval; an exception during the sleep is printed
                    // and polling carries on.
                    Thread.sleep(1000);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public class LocalBinder extends Binder {
        // just a marker
    }


}
