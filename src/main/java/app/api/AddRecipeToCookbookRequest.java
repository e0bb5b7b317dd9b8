/*
 * Adds a recipe to the signed-in user's cookbook by POSTing recipe_id with is_in_cookbook set to
 * 1, and reports the outcome as a CookbookAddedEvent. The constructor registers this object with
 * the ApiClient under its tag. send() passes the same tag, so the client's onResponse or onError
 * calls come back to this instance. Every outcome, whether decided locally or by the server,
 * leaves through postResult as a status string and a message.
 */
package app.api;

import android.text.TextUtils;

import at.evterel.dampfguide.AppApplication;

import app.session.ErrorMessages;
import app.session.SessionManager;
import events.CookbookAddedEvent;
import app.net.HttpHeaders;
import app.net.RequestParams;
import app.ui2.MiscUtils;
import util.EventBusRegistry;
import util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class AddRecipeToCookbookRequest extends ApiLoader {
  private ApiClient client = null;
  /**
   * Field initializers run after super(app) returns and before the constructor body, so the tag is
   * already set when addListener receives it.
   */
  private String tag = MiscUtils.generateUuid();

  public AddRecipeToCookbookRequest(AppApplication app) {
    super(app);
    endpoint = "v1/users/recipes/";

    client = ApiClient.getInstance(app);
    client.addListener(tag, this);
  }

  @Override
  public void onError(String status, String message) {
    postResult(status, message);
  }

  @Override
  public void onResponse(final String response) {
    // Parsing runs on a fresh thread for each response, so the result event is posted from that
    // thread rather than from the one that delivered the response.
    Thread t = new Thread() {
      @Override
      public void run() {
        parseResponse(response);
      }
    };
    t.start();
  }

  public void send(String recipeId) {
    // When isLoggedIn is false, no request is made; status -60000 and its mapped message are
    // posted instead.
    if (!SessionManager.getInstance().isLoggedIn()) {
      postResult("-60000",
          errorMessage(ErrorMessages.getErrorResId("-60000")));
      return;
    }

    HttpHeaders headers = new HttpHeaders();
    headers.add("Accept", "application/json");
    headers.add("Authorization", "Bearer " + SessionManager.getInstance().getToken());

    RequestParams params = new RequestParams();
    params.add("recipe_id", recipeId);
    params.add("is_in_cookbook", 1);

    client.post(endpoint, "", headers, params, tag);
  }

  protected void parseResponse(String response) {
    try {
      Logger.debug("parse unlock recipe response: " + response);

      // Null, "[]" and "{}" all count as unusable bodies. They share the
      // ERROR_CACHE_FILE_WRITE_READ_FAILED status with the unparsable case in the catch below.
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
    EventBusRegistry.post(new CookbookAddedEvent(status, message));
  }
}
