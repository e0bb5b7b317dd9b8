/*
 * Sets up the process-wide application state. onCreate first configures logging, StrictMode and
 * crash handling based on the debug resource flag, then hands this application to a set of
 * singletons, and finally registers lifecycle callbacks. Those callbacks count created and started
 * activities and use the counts to set the coldStart and inBackground flags. In non-debug builds
 * an uncaught exception on any thread is routed to restartAfterCrash, which starts MainActivity in
 * a new task and ends the process.
 */
package at.evterel.dampfguide;

import util.ClickGuard;
import util.Logger;
import util.ViewStyler;

import app.api.ApiClient;
import app.session.AlarmScheduler;
import app.session.IndicatorHelper;
import app.session.SessionManager;
import app.session.SteamGuideScheduler;

import cache.RecipeCache;

import analytics.TrackingManager;

import app.ui2.ThemeConstants;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.StrictMode;
import android.widget.Toast;

import at.evterel.dampfguide.views.main.MainActivity;

import base.BaseApplication;

public class AppApplication extends BaseApplication {
  /**
   * Set true when the started-activity count falls to zero and false whenever any activity starts;
   * written only through setInBackground.
   */
  private boolean inBackground = false;
  private boolean coldStart = false;
  /**
   * Activities created and not yet destroyed; the callback below increments it on create and
   * decrements it on destroy.
   */
  private int activityCount = 0;

  /**
   * Foreground and background detection
   */
  private void registerActivityCallbacks() {
    this.registerActivityLifecycleCallbacks(
            new Application.ActivityLifecycleCallbacks() {
              // Counts started-but-not-stopped activities, separate from activityCount, so an
              // activity can be live but not visible. Example: A starts (1), B starts (2), A stops
              // (1), B stops (0), and only then is the app marked as in the background.
              private int startCount = 0;

              @Override
              public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // The check runs before the increment, so only the first activity created while
                // none is alive sees zero and marks a cold start.
                if (activityCount == 0) {
                  // zero activity while app creation, so App is coldStart
                  setColdStart(true);
                } else {
                  setColdStart(false);
                }
                activityCount++;
              }

              @Override
              public void onActivityDestroyed(Activity activity) {
                activityCount--;
              }

              @Override
              public void onActivityPaused(Activity activity) {
              }

              @Override
              public void onActivityResumed(Activity activity) {
              }

              @Override
              public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
              }

              @Override
              public void onActivityStarted(Activity activity) {
                this.startCount++;
                setInBackground(false);
              }

              @Override
              public void onActivityStopped(Activity activity) {
                this.startCount--;

                // Only the stop that brings the count to zero sets background; when the next
                // activity starts before the old one stops, the count stays above zero.
                if (this.startCount == 0) {
                  setInBackground(true);
                }

              }
            });

  }

  /**
   * Initializes all library singletons
   */
  private void initLibraries() {
    IndicatorHelper.getInstance().setApp(this);

    ApiClient.getInstance().setApplication(this);

    SessionManager.getInstance().attach(this);

    RecipeCache.getInstance().init(this);

    AlarmScheduler.getInstance().setApp(this);

    SteamGuideScheduler.getInstance().init(this);

    TrackingManager.getInstance().init(this);

  }

  /**
   * Sets up language, font, logging and crash handling
   */
  private void configureRuntime() {
    // Runs before initLibraries in onCreate, so the static default language is already set when
    // the singletons are attached.
    ThemeConstants.DEFAULT_LANGUAGE = ClickGuard.getLanguage(this.getApplicationContext());

    ViewStyler.fontPath = "fonts/led_font.ttf";

    // if debugging
    if (getApplicationContext().getResources().getBoolean(R.bool.debug)) {
      // The branch is chosen by the R.bool.debug resource; debug builds enable logging and have
      // StrictMode log violations.
      Logger.enable(); // enable log
      StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
              .detectAll()
              .penaltyLog()
              .build());
      // The thread policy allows disk reads and writes, kills the process on network access from
      // the policed thread, and shows a dialog for other violations.
      StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
              .detectAll()
              .penaltyLog()
              .permitDiskWrites()
              .permitDiskReads()
              .penaltyDeathOnNetwork()
              .penaltyDialog()
              .build());

    } else {
      //Live version
      Logger.disable(); // disable all Logs

      // Only non-debug builds replace the default handler, so a crash on any thread goes to
      // restartAfterCrash.
      Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
          restartAfterCrash(thread, ex);
        }
      });
    }
  }

  /**
   * If App Crashes the app will be restarted
   *
   * @param thread    crashed thread
   * @param throwable Runtime Error
   */
  public void restartAfterCrash(Thread thread, Throwable throwable) {
    throwable.printStackTrace();
    // ------- For View Toast while crash
    new Thread() {
      @Override
      public void run() {
        // Toast needs a thread with a Looper, so this new thread prepares one and then loops to
        // process the toast's messages.
        Looper.prepare(); //Initialize the current thread as a looper.
        Toast.makeText(getApplicationContext(), "Oops, We apologize for the issues! The app restart now!", Toast.LENGTH_LONG).show();
        Looper.loop();
      }
    }.start();


    Intent intent = new Intent(this, MainActivity.class);
    // NEW_TASK is required because the activity is started from the application context rather
    // than from an activity.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
    // The restart intent is issued first, and then the current process is killed and the VM
    // exited.
    android.os.Process.killProcess(android.os.Process.myPid());
    System.exit(1);
  }


  public void setColdStart(boolean b) {
    this.coldStart = b;
  }

  public void setInBackground(boolean b) {
    this.inBackground = b;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Runtime setup comes first so that logging, StrictMode and the crash handler are active
    // before the singletons are attached.
    configureRuntime();

    initLibraries();

    registerActivityCallbacks();

  }
}
