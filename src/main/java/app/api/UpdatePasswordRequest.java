/*
 * Changes the signed-in user's password by POSTing the current password, the new one and its
 * confirmation to v1/users/password with a bearer token, and reports the result as a SyncEvent.
 * The ApiClient calls back through the tag registered in the constructor, and the reply is parsed
 * on a fresh thread. parseResponse reads a nested errors object rather than a top-level error
 * string.
 */
package app.api;

import at.evterel.dampfguide.AppApplication;

import app.session.ErrorMessages;
import app.session.SessionManager;
import events.SyncEvent;
import app.net.HttpHeaders;
import app.net.RequestParams;
import app.ui2.MiscUtils;
import util.EventBusRegistry;
import util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class UpdatePasswordRequest extends ApiLoader {
  private ApiClient client = null;
  private String tag = MiscUtils.generateUuid();

  public UpdatePasswordRequest(AppApplication app) {
    super(app);
    endpoint = "v1/users/password";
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

  /**
   * The passwords go out unchanged, and nothing here compares newPassword with newPasswordRepeat.
   */
  public void send(String oldPassword, String newPassword, String newPasswordRepeat) {
    HttpHeaders headers = new HttpHeaders();
    headers.add("Accept", "application/json");
    headers.add("Authorization", "Bearer " + SessionManager.getInstance().getToken());

    RequestParams params = new RequestParams();
    params.add("password", oldPassword);
    params.add("new_password", newPassword);
    params.add("password_confirmation", newPasswordRepeat);

    client.post(endpoint, "", headers, params, tag);
  }

  protected void parseResponse(String response) {
    try {
      Logger.debug("parse update user profile response: " + response);

      if (response == null || response.equals("[]") || response.equals("{}")) {
        postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED",
            errorMessage(ErrorMessages.getErrorResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
        return;
      }

      JSONObject obj = new JSONObject(response);

      JSONObject errorObj = obj.optJSONObject("errors");
      if (errorObj != null) {
        String errorCode = errorObj.optString("status", "");
        String message = errorObj.optString("code", "");
        // A status of "0" counts as success and keeps the code text as the message. So
        // {"errors":{"status":"0","code":"ok"}} posts "0" with message ok instead of the usual
        // empty message.
        if ("0".equals(errorCode)) {
          postResult("0", message);
          return;
        }

        postResult(errorCode, message);
        return;
      } else {
        Object data = obj.opt("data");
        if (data == null) {
          postResult("ERROR_SERVER", errorMessage(ErrorMessages.getErrorResId("ERROR_SERVER")));
          return;
        }
      }

      postResult("0", "");

    } catch (JSONException e) {
      // Any JSONException, such as one from a plain-text body, ends here with the same status as
      // an empty body.
      e.printStackTrace();
      postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED",
          errorMessage(ErrorMessages.getErrorResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
    }
  }

  protected void postResult(String status, String message) {
    EventBusRegistry.post(new SyncEvent(status, message));
  }
}
