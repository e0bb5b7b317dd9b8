/*
 * Lazily created singleton that sets wake-up alarms on the elapsed-realtime clock. Each alarm
 * fires the same NotifyUserIntentService intent through its own PendingIntent, and every
 * PendingIntent it sets is kept so cancelAll can revoke it. setApp must supply the application
 * before any public call, because ensureInitialized obtains the AlarmManager and builds the intent
 * from it. Step lists give offsets in minutes and timestamp lists give offsets in milliseconds,
 * both counted from the moment of scheduling.
 */
package app.session;

import util.Logger;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import at.evterel.dampfguide.AppApplication;
import at.evterel.dampfguide.service.NotifyUserIntentService;

import app.recipe2.CookingStep;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class AlarmScheduler {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static AlarmScheduler instance;
    private AppApplication app = null;
    private AlarmManager alarmManager = null;
    private Intent serviceIntent = null;
    /**
     * Every PendingIntent handed to the AlarmManager, in scheduling order; cancelAll removes the
     * non-null entries it cancels.
     */
    private ArrayList pendingAlarms = new ArrayList();

    private AlarmScheduler() {
    }

    public static AlarmScheduler getInstance() {
        if (instance == null) {
            synchronized (AlarmScheduler.class) {
                if (instance == null) {
                    instance = new AlarmScheduler();
                }
            }
        }
        return instance;
    }

    private void initServices() {
        if (this.pendingAlarms == null) {
            this.pendingAlarms = new ArrayList();
        }
        this.alarmManager = (AlarmManager) this.app.getSystemService(
                Context.ALARM_SERVICE
        );
        this.serviceIntent = new Intent(
                this.app.getApplicationContext(),
                NotifyUserIntentService.class
        );
    }

    private void ensureInitialized() {
        // A null in any of the three triggers a rebuild. cancelAll leaves the manager and intent
        // null, so the next scheduling call always passes through initServices again.
        if (this.alarmManager == null || this.serviceIntent == null || this.pendingAlarms == null) {
            initServices();
        }
    }

    private void scheduleAlarms(ArrayList steps) {
        if (this.app == null) {
            return;
        }
        // Each alarm gets a random request code. PendingIntent.getService with the same intent and
        // the same request code would return the existing PendingIntent, and the new alarm would
        // replace the earlier one.
        Random random = new Random();
        // Read once per batch, so every alarm in the batch is measured from the same base time.
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // FLAG_UPDATE_CURRENT before Android 12, FLAG_IMMUTABLE from then on
        int flags = Build.VERSION.SDK_INT < Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_IMMUTABLE;
        Iterator iterator = steps.iterator();
        while (iterator.hasNext()) {
            CookingStep task = (CookingStep) iterator.next();
            Logger.d("setAlarm:" + task.getName());
            PendingIntent service = PendingIntent.getService(
                    this.app.getApplicationContext(),
                    random.nextInt(),
                    this.serviceIntent,
                    flags
            );
            // A step time of 15 gives 15 * 60000 = 900000 ms after the base time; the L literal
            // keeps the product in long arithmetic.
            this.alarmManager.set(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    (task.getTime() * 60000L) + elapsedRealtime,
                    service
            );
            this.pendingAlarms.add(service);
        }
    }

    private void scheduleAtTimes(ArrayList delaysMs) {
        if (this.app == null) {
            return;
        }
        Random random = new Random();
        long elapsedRealtime = SystemClock.elapsedRealtime();
        int flags = Build.VERSION.SDK_INT < Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_IMMUTABLE;
        Iterator iterator = delaysMs.iterator();
        while (iterator.hasNext()) {
            Long timeMs = (Long) iterator.next();
            PendingIntent service = PendingIntent.getService(
                    this.app.getApplicationContext(),
                    random.nextInt(),
                    this.serviceIntent,
                    flags
            );
            // The values are already in milliseconds relative to now, for example 600000 for ten
            // minutes ahead.
            this.alarmManager.set(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    timeMs.longValue() + elapsedRealtime,
                    service
            );
            this.pendingAlarms.add(service);
        }
    }

    public void setApp(AppApplication appApplication) {
        this.app = appApplication;
    }

    public void scheduleStepAlarms(ArrayList steps) {
        ensureInitialized();
        scheduleAlarms(steps);
    }

    public void scheduleTimestamps(ArrayList delaysMs) {
        ensureInitialized();
        scheduleAtTimes(delaysMs);
    }

    /**
     * Walks from the last index down so that remove(size) never shifts an entry that has not been
     * visited yet. Each alarm is cancelled in the AlarmManager and the PendingIntent itself is
     * cancelled too.
     */
    public void cancelAll() {
        ensureInitialized();
        ArrayList arrayList = this.pendingAlarms;
        if (arrayList != null) {
            for (int size = arrayList.size() - 1; size >= 0; size--) {
                PendingIntent pendingIntent = (PendingIntent) this.pendingAlarms.get(size);
                if (pendingIntent != null) {
                    this.alarmManager.cancel(pendingIntent);
                    pendingIntent.cancel();
                    this.pendingAlarms.remove(size);
                }
            }
        }
        // Dropping the manager and intent makes the next scheduling call rebuild them through
        // ensureInitialized.
        this.alarmManager = null;
        this.serviceIntent = null;
    }
}
