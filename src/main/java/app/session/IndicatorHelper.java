/*
 * Singleton that keeps the application so it can build spinning CircularProgressDrawables with a
 * fixed stroke width of 5 and a center radius of 30, in a given color or a default color. It also
 * caches one string obtained from LoadProperties.stringAUFromJNI. setApp must come before any
 * context or indicator call, because those dereference app.
 */
package app.session;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import at.evterel.dampfguide.AppApplication;
import at.evterel.dampfguide.R;
import at.evterel.dampfguide.utils.LoadProperties;

public class IndicatorHelper {

    private static IndicatorHelper instance;
    private String propertyA = "";
    private String propertyB = "";
    private String cachedProperty = "";
    private String propertyD = "";
    private AppApplication app = null;

    private IndicatorHelper() {
    }

    public static IndicatorHelper getInstance() {
        if (instance == null) {
            synchronized (IndicatorHelper.class) {
                if (instance == null) {
                    instance = new IndicatorHelper();
                }
            }
        }
        return instance;
    }

    public String getProperty() {
        // The native lookup runs again whenever the cache is empty. A null result is stored as "",
        // so a null or empty result is requested anew on every call.
        if (TextUtils.isEmpty(this.cachedProperty)) {
            this.cachedProperty = LoadProperties.stringAUFromJNI();
        }
        String value = this.cachedProperty;
        if (value == null) {
            value = "";
        }
        this.cachedProperty = value;
        return value;
    }

    public Context getContext() {
        return this.app.getApplicationContext();
    }

    /**
     * The default color is read from the swipe_refresh_primary_no_transparency color resource of
     * the application context.
     */
    public CircularProgressDrawable createDefaultIndicator() {
        return createIndicator(
                ContextCompat.getColor(
                        getContext(),
                        R.color.swipe_refresh_primary_no_transparency
                )
        );
    }

    public CircularProgressDrawable getLoadingIndicator() {
        return createDefaultIndicator();
    }

    public CircularProgressDrawable createIndicator(int color) {
        CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(
                this.app.getApplicationContext()
        );
        circularProgressDrawable.setStrokeWidth(5.0f);
        circularProgressDrawable.setCenterRadius(30.0f);
        circularProgressDrawable.setColorSchemeColors(color);
        // Started before it is returned, so the drawable is already animating when the caller
        // attaches it.
        circularProgressDrawable.start();
        return circularProgressDrawable;
    }

    public void setApp(AppApplication appApplication) {
        this.app = appApplication;
    }
}
