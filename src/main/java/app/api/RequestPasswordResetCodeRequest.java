/*
 * Requests a password-reset token for an email address with a GET on v1/users/password-token that
 * carries no Authorization header, and posts a RequestPasswordResetCodeResult that includes that
 * address. send() stores the email before calling the client. The asynchronous reply, routed back
 * by the tag registered in the constructor and parsed on a background thread, is therefore
 * reported against that address.
 */
package app.api;

import android.text.TextUtils;

import at.evterel.dampfguide.AppApplication;

import app.session.ErrorMessages;
import events.RequestPasswordResetCodeResult;
import app.net.HttpHeaders;
import app.net.RequestParams;
import app.ui2.MiscUtils;
import util.EventBusRegistry;
import util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class RequestPasswordResetCodeRequest extends ApiLoader {
  private ApiClient client = null;
  private String tag = MiscUtils.generateUuid();
  /**
   * Included in every result event. It holds the address from the latest send(), which is what any
   * later event reports.
   */
  private String email = "";

  public RequestPasswordResetCodeRequest(AppApplication app) {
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

  public void send(String email) {
    this.email = email;

    HttpHeaders headers = new HttpHeaders();
    // No Authorization header is added, and SessionManager is never consulted, so this call does
    // not depend on a session token.
    headers.add("Accept", "application/json");

    RequestParams params = new RequestParams();
    params.add("email", email);

    client.get(endpoint, "", headers, params, tag);
  }

  protected void parseResponse(String response) {
    try {
      Logger.debug("parse request forget pwd code response: " + response);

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
        // A body such as {"message":"sent"}, with neither an error key nor a data key, posts
        // ERROR_SERVER with the message looked up through ErrorMessages.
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
    EventBusRegistry.post(new RequestPasswordResetCodeResult(status, message, email));
  }
}
