/*
 * Deletes an image attached to a recipe comment by sending an HTTP DELETE for the given image id
 * to v1/recipes/rating/image/, and reports the outcome as a DeleteRecipeCommentImageResult. The
 * instance registers with the ApiClient under its tag at construction, and send() issues the call
 * with that tag. The client's callback then leads to parseResponse on a new thread. Each branch,
 * including the session check, ends in postResult, and "0" is posted on the success path.
 */
package app.api;

import android.text.TextUtils;

import at.evterel.dampfguide.AppApplication;

import app.session.ErrorMessages;
import app.session.SessionManager;
import events.DeleteRecipeCommentImageResult;
import app.net.HttpHeaders;
import app.net.RequestParams;
import app.ui2.MiscUtils;
import util.EventBusRegistry;
import util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class DeleteRecipeCommentImageRequest extends ApiLoader {
  private ApiClient client = null;
  private String tag = MiscUtils.generateUuid();

  public DeleteRecipeCommentImageRequest(AppApplication app) {
    super(app);
    endpoint = "v1/recipes/rating/image/";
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

  public void send(String imageId) {
    // Checked before any headers are built, so when isLoggedIn is false, -60000 is posted and
    // nothing reaches the client.
    if (!SessionManager.getInstance().isLoggedIn()) {
      postResult("-60000",
          errorMessage(ErrorMessages.getErrorResId("-60000")));
      return;
    }

    HttpHeaders headers = new HttpHeaders();
    headers.add("Accept", "application/json");
    headers.add("Authorization", "Bearer " + SessionManager.getInstance().getToken());

    RequestParams params = new RequestParams();

    // The image id travels as the second argument, where the POST and GET requests in this package
    // pass an empty string. The parameter set stays empty.
    client.delete(endpoint, imageId, headers, params, tag);
  }

  protected void parseResponse(String response) {
    try {
      Logger.debug("parse delete user recipe comment image response: " + response);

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
        // opt returns Java null only for an absent key. A body such as {"data":null} holds
        // JSONObject.NULL, so it still counts as success.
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
    EventBusRegistry.post(new DeleteRecipeCommentImageResult(status, message));
  }
}
