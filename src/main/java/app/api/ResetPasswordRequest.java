/*
 * Completes a password reset by POSTing the email, the reset token and the new password to
 * v1/users/password-token without an Authorization header, and posts a ResetPasswordResult. Here
 * parseResponse reads an errors object instead of a top-level error string: its status field
 * becomes the event status and its code field becomes the message. Tag routing and background
 * parsing work the same way as in the other requests of this package.
 */
package app.api;

import at.evterel.dampfguide.AppApplication;

import app.session.ErrorMessages;
import events.ResetPasswordResult;
import app.net.HttpHeaders;
import app.net.RequestParams;
import app.ui2.MiscUtils;
import util.EventBusRegistry;
import util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class ResetPasswordRequest extends ApiLoader {
  private ApiClient client = null;
  private String tag = MiscUtils.generateUuid();

  public ResetPasswordRequest(AppApplication app) {
    super(app);
    endpoint = "v1/users/password-token";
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
   * The code argument is sent as password_token; none of the three values is checked before
   * sending.
   */
  public void send(String email, String code, String password) {
    HttpHeaders headers = new HttpHeaders();
    headers.add("Accept", "application/json");

    RequestParams params = new RequestParams();
    params.add("email", email);
    params.add("password_token", code);
    params.add("new_password", password);

    client.post(endpoint, "", headers, params, tag);
  }

  protected void parseResponse(String response) {
    try {
      Logger.debug("parse forget pwd change response: " + response);

      if (response == null || response.equals("[]") || response.equals("{}")) {
        postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED",
            errorMessage(ErrorMessages.getErrorResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
        return;
      }

      JSONObject obj = new JSONObject(response);

      JSONObject errorObj = obj.optJSONObject("errors");
      // optJSONObject yields null when errors is absent or is not an object, so {"errors":["x"]}
      // falls through to the data check. With errors {"status":"7","code":"invalid"}, the event
      // gets status 7 and message invalid. A missing status field posts an empty status string.
      if (errorObj != null) {
        String errorCode = errorObj.optString("status", "");
        String message = errorObj.optString("code", "");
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
      e.printStackTrace();
      postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED",
          errorMessage(ErrorMessages.getErrorResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
    }
  }

  protected void postResult(String status, String message) {
    EventBusRegistry.post(new ResetPasswordResult(status, message));
  }
}
