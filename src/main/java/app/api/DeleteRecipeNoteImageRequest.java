/*
 * Deletes an image attached to a recipe note with an HTTP DELETE on v1/recipes/image/ for the
 * given id, and posts a DeleteRecipeNoteImageResult with the outcome. It follows a fixed cycle:
 * the constructor registers the tag, send() checks the session and makes the call, the reply is
 * parsed on a background thread, and each outcome produces a single postResult.
 */
package app.api;

import events.DeleteRecipeNoteImageResult;

import android.text.TextUtils;

import at.evterel.dampfguide.AppApplication;

import app.session.ErrorMessages;
import app.session.SessionManager;
import app.net.HttpHeaders;
import app.net.RequestParams;
import app.ui2.MiscUtils;
import util.EventBusRegistry;
import util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class DeleteRecipeNoteImageRequest extends ApiLoader {
  private ApiClient client = null;
  /**
   * Per-instance key under which the ApiClient routes this request's callbacks; send() must pass
   * the same value the constructor registered.
   */
  private String tag = MiscUtils.generateUuid();

  public DeleteRecipeNoteImageRequest(AppApplication app) {
    super(app);
    endpoint = "v1/recipes/image/";
    client = ApiClient.getInstance(app);
    client.addListener(tag, this);
  }

  @Override
  public void onError(String status, String message) {
    // Client-side failures skip parsing and pass the client's status and message straight through
    // to the event.
    postResult(status, message);
  }

  @Override
  public void onResponse(final String response) {
    Thread t = new Thread() {
      @Override
      public void run() {
        parseResponse(response);
      }
    };
    t.start();
  }

  public void send(String imageId) {
    if (!SessionManager.getInstance().isLoggedIn()) {
      postResult("-60000",
          errorMessage(ErrorMessages.getErrorResId("-60000")));
      return;
    }

    HttpHeaders headers = new HttpHeaders();
    headers.add("Accept", "application/json");
    headers.add("Authorization", "Bearer " + SessionManager.getInstance().getToken());

    RequestParams params = new RequestParams();

    client.delete(endpoint, imageId, headers, params, tag);
  }

  protected void parseResponse(String response) {
    try {
      Logger.debug("parse delete user recipe note image response: " + response);

      // Traced cases: a null, "[]" or "{}" body posts ERROR_CACHE_FILE_WRITE_READ_FAILED.
      // {"error":"42"} posts "42" with an empty message. {"id":1}, which has neither key, posts
      // ERROR_SERVER. A body that is not a JSON object throws and reaches the catch, which posts
      // the same cache status.
      if (response == null || response.equals("[]") || response.equals("{}")) {
        postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED",
            errorMessage(ErrorMessages.getErrorResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
        return;
      }

      JSONObject obj = new JSONObject(response);

      String errorCode = obj.optString("error", "");
      if (!TextUtils.isEmpty(errorCode)) {
        if (!"0".equals(errorCode)) {
          postResult(errorCode, "");
          return;
        }
      } else {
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

  protected void postResult(String status, String message) {
    EventBusRegistry.post(new DeleteRecipeNoteImageResult(status, message));
  }
}
