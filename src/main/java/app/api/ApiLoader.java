/*
 * Keeps the application a loader was built with and reads strings and its Context through it. The
 * default callbacks chain onSuccess into onResponse into parseInBackground, and onError into
 * onResult, the last links doing nothing, so overriding one link cuts off every link beneath it.
 */
package app.api;

import android.content.Context;

import at.evterel.dampfguide.AppApplication;

/**
 * Base of every loader and request. ApiClient hands a loader's answer to onSuccess and a failure
 * (code and text) to onError, on the main thread. The loaders are written in three kinds, each
 * overriding its own pair of callbacks: onResult + parseInBackground (field url),
 * onError + onSuccess (field path), onError + onResponse (field endpoint); the other names
 * hand on to them.
 */
public abstract class ApiLoader {
    /**
     * All three start empty, so a loader that sets none of them targets the bare base URL.
     */
    protected String url = "";
    protected String path = "";
    protected String endpoint = "";
    private AppApplication app;

    public ApiLoader(AppApplication app) {
        this.app = app;
    }

    public Context getContext() {
        return app;
    }

    public String getString(int resId) {
        return app.getString(resId);
    }

    public String errorMessage(int resId) {
        return getString(resId);
    }

    public String resolveErrorMessage(int resId) {
        return getString(resId);
    }

    public void onSuccess(String response) {
        onResponse(response);
    }

    public void onResponse(String response) {
        parseInBackground(response);
    }

    public void parseInBackground(String response) {
    }

    public void onError(String code, String message) {
        onResult(code, message);
    }

    public void onResult(String code, String message) {
    }
}
