/*
 * Removes a recipe from the signed-in user's cookbook by POSTing recipe_id with is_in_cookbook set
 * to 0 to the same endpoint the add request uses. It announces the result as a
 * RemoveRecipeFromCookbookResult that also carries the recipe id. The id is kept on the instance
 * between send() and the asynchronous callback, which the ApiClient delivers by the tag registered
 * in the constructor. Parsing then runs on its own thread before postResult fires.
 */
package app.api;

import android.text.TextUtils;

import at.evterel.dampfguide.AppApplication;

import app.session.ErrorMessages;
import app.session.SessionManager;
import events.RemoveRecipeFromCookbookResult;
import app.net.HttpHeaders;
import app.net.RequestParams;
import app.ui2.MiscUtils;
import util.EventBusRegistry;
import util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class RemoveRecipeFromCookbookRequest extends ApiLoader {
  private ApiClient client = null;
  private String tag = MiscUtils.generateUuid();
  /**
   * Echoed in every result event so listeners can tell which recipe the outcome refers to. It
   * starts empty and changes only on a logged-in send.
   */
  private String recipeId = "";

  public RemoveRecipeFromCookbookRequest(AppApplication app) {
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
    Thread t = new Thread() {
      @Override
      public void run() {
        parseResponse(response);
      }
    };
    t.start();
  }

  public void send(String recipeId) {
    // This early exit happens before recipeId is stored, so the -60000 event carries the previous
    // id, or "" if nothing was sent yet.
    if (!SessionManager.getInstance().isLoggedIn()) {
      postResult("-60000",
          errorMessage(ErrorMessages.getErrorResId("-60000")));
      return;
    }

    this.recipeId = recipeId;

    HttpHeaders headers = new HttpHeaders();
    headers.add("Accept", "application/json");
    headers.add("Authorization", "Bearer " + SessionManager.getInstance().getToken());

    RequestParams params = new RequestParams();
    params.add("recipe_id", recipeId);
    // The value 0 is what separates this call from adding a recipe, which sends 1 to the same
    // endpoint.
    params.add("is_in_cookbook", 0);

    client.post(endpoint, "", headers, params, tag);
  }

  protected void parseResponse(String response) {
    try {
      Logger.debug("response:" + response);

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
    EventBusRegistry.post(new RemoveRecipeFromCookbookResult(status, message, recipeId));
  }
}
