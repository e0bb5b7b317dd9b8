/*
 * Gives the server-changing requests one pipeline: the constructor registers the object with the
 * shared ApiClient under a fresh tag, the subclass sends with that tag, and the answer is parsed
 * on a worker thread into a single postResult call. Transport errors skip parsing and reach
 * postResult directly from onError.
 */
package app.api;

import android.text.TextUtils;

import at.evterel.dampfguide.AppApplication;

import app.session.ErrorMessages;
import app.ui2.MiscUtils;
import util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the requests that change something on the server and answer with the mutation envelope:
 * success is {"data": ...} or {"error":"0"}, any other "error" code is passed on. Subclasses send
 * through client/tag and post their own event in postResult.
 */
abstract class MutationRequest extends ApiLoader {
  protected ApiClient client = null;
  /**
   * A new random tag per object, so each instance serves one call.
   */
  protected String tag = MiscUtils.generateUuid();

  public MutationRequest(AppApplication app) {
    super(app);

    client = ApiClient.getInstance(app);
    client.addListener(tag, this);
  }

  @Override
  public void onError(String status, String message) {
    postResult(status, message);
  }

  @Override
  public void onResponse(final String response) {
    // Parsing leaves the main thread here, so postResult for answers runs on a worker thread while
    // errors from onError arrive on the main thread.
    Thread t = new Thread() {
      @Override
      public void run() {
        parseResponse(response);
      }
    };
    t.start();
  }

  protected void parseResponse(String response) {
    try {
      Logger.debug("parse " + getClass().getSimpleName() + " response: " + response);

      // An empty JSON array or object counts as a failed read, not as success.
      if (response == null || response.equals("[]") || response.equals("{}")) {
        postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED",
            errorMessage(ErrorMessages.getErrorResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
        return;
      }

      // Example: the empty body of a 4xx without an error stream throws here and ends as
      // ERROR_CACHE_FILE_WRITE_READ_FAILED.
      JSONObject obj = new JSONObject(response);
      String errorCode = obj.optString("error", "");
      // A non-empty error other than "0" is passed on with an empty message; "0" succeeds without
      // checking data.
      if (!TextUtils.isEmpty(errorCode)) {
        if (!"0".equals(errorCode)) {
          postResult(errorCode, "");
          return;
        }
      } else {
        // With no error field, success needs a "data" key; opt gives null only when the key is
        // absent.
        Object data = obj.opt("data");
        if (data == null) {
          postResult("ERROR_SERVER", errorMessage(ErrorMessages.getErrorResId("ERROR_SERVER")));
          return;
        }
      }

      postResult("0", "");

    } catch (JSONException e) {
      e.printStackTrace();
      postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED",
          errorMessage(ErrorMessages.getErrorResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
    }
  }

  /**
   * Called from the main thread, a worker thread or a subclass's own caller, so implementations
   * must not assume one.
   */
  protected abstract void postResult(String status, String message);
}
