/*
 * Sends usage events through Firebase Analytics from a lazily created, process-wide instance. init
 * stores the application, obtains the FirebaseAnalytics client and logs a start event. Both send
 * methods then log a SELECT_CONTENT event whose bundle carries the given name under "event" plus a
 * fixed item id. init must run before any send, because the client is only assigned there.
 */
package analytics;

import util.Logger;

import android.os.Bundle;

import at.evterel.dampfguide.AppApplication;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Arrays;

/**
 * Manager to handle tracking of user activity.
 */
public class TrackingManager {
    private static TrackingManager instance = null;

    private FirebaseAnalytics analytics;

    private AppApplication app = null;

    private TrackingManager() {}

    /**
     * Null is checked again inside the lock so that two threads passing the first check together
     * create only one instance.
     */
    public static TrackingManager getInstance() {
        if (instance == null) {
            synchronized (TrackingManager.class) {
                if (instance == null) {
                    instance = new TrackingManager();
                }
            }
        }
        return instance;
    }

    public void init(AppApplication app) {
        this.app = app;
        this.analytics = FirebaseAnalytics.getInstance(app);

        sendEvent("App_Started");
    }


    public void sendEvent(String name) {
        Logger.debug("sendTrackingEvent: " + name);

        Bundle params = new Bundle();
        params.putString("event", name);
        params.putString("AnalyticsParameterItemID", "dampfguide_android");

        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }


    /**
     * The varargs are flattened with Arrays.toString into the "title" value, so "a", "b" sends
     * "[a, b]" and no extra arguments sends "[]".
     */
    public void sendEventWithParams(String name, String...params) {
        Logger.debug("sendTrackingEvent: " + name + "; params: " + Arrays.toString(params));

        Bundle bundle = new Bundle();
        bundle.putString("event", name);
        bundle.putString("title", Arrays.toString(params));
        bundle.putString("AnalyticsParameterItemID", "dampfguide_android");

        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }
}
