package app.api;

import android.text.TextUtils;

import at.evterel.dampfguide.AppApplication;

import app.net.HttpHeaders;
import app.net.RequestParams;
import app.session.ErrorMessages;
import app.session.SessionManager;
import app.ui2.MiscUtils;
import events.FavoriteRecipeRequest;
import util.EventBusRegistry;
import util.Logger;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the user's rating of a recipe (stars, comment, new photos) and reports every outcome as a
 * FavoriteRecipeRequest.
 */
class RatingRequest extends ApiLoader {
  private ApiClient client = null;
  private String tag = MiscUtils.generateUuid();

  public RatingRequest(AppApplication app) {
    super(app);
    endpoint = "v1/recipes/";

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

  public void sendRating(String recipeId, int stars, String comment, ArrayList<File> images) {
    // Without a session nothing is uploaded and "-60004" is posted at once.
    if (!SessionManager.getInstance().isLoggedIn()) {
      postResult("-60004",
          errorMessage(ErrorMessages.getErrorResId("-60004")));
      return;
    }

    HttpHeaders headers = new HttpHeaders();
    headers.add("Accept", "application/json");
    headers.add("Authorization", "Bearer " + SessionManager.getInstance().getToken());

    RequestParams params = new RequestParams();
    params.add("stars", stars);
    params.add("comment", comment);
    for (File image : images) {
      params.add("images[]", image);
    }

    client.post(endpoint, recipeId + "/ratings", headers, params, tag);
  }

  protected void parseResponse(String response) {
    try {
      Logger.debug("parse rating response: " + response);

      // An empty JSON array or object counts as a failed read, not as success.
      if (response == null || response.equals("[]") || response.equals("{}")) {
        postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED",
            errorMessage(ErrorMessages.getErrorResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
        return;
      }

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

  protected void postResult(String status, String message) {
    EventBusRegistry.post(new FavoriteRecipeRequest(status, message));
  }
}
