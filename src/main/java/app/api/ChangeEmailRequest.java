/*
 * Submits an email-change token together with the new address as a POST to v1/users/email-token,
 * and reports the result as an AccountDeleteEvent carrying a status and a message. It registers
 * with the ApiClient under a per-instance tag, sends with that tag, parses the reply on a
 * background thread and funnels every outcome into postResult. No isLoggedIn check runs before
 * sending. The Authorization header is built from whatever SessionManager currently returns as the
 * token.
 */
package app.api;

import android.text.TextUtils;

import at.evterel.dampfguide.AppApplication;

import app.session.ErrorMessages;
import app.session.SessionManager;
import events.AccountDeleteEvent;
import app.net.HttpHeaders;
import app.net.RequestParams;
import app.ui2.MiscUtils;
import util.EventBusRegistry;
import util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class ChangeEmailRequest extends ApiLoader {
  private ApiClient client = null;
  private String tag = MiscUtils.generateUuid();

  public ChangeEmailRequest(AppApplication app) {
    super(app);
    endpoint = "v1/users/email-token";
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
   * Both values go out unchanged as request parameters; neither is validated here.
   */
  public void send(String emailToken, String email) {
    HttpHeaders headers = new HttpHeaders();
    headers.add("Accept", "application/json");
    headers.add("Authorization", "Bearer " + SessionManager.getInstance().getToken());

    RequestParams params = new RequestParams();
    params.add("email_token", emailToken);
    params.add("email", email);

    client.post(endpoint, "", headers, params, tag);
  }

  protected void parseResponse(String response) {
    try {
      Logger.debug("parse change email change response: " + response);

      if (response == null || response.equals("[]") || response.equals("{}")) {
        postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED",
            errorMessage(ErrorMessages.getErrorResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
        return;
      }

      JSONObject obj = new JSONObject(response);
      // optString returns the fallback only when the key is absent. A numeric error such as 0 is
      // turned into the string "0" and treated as success.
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

      // Reached when error is "0", or when error is missing or empty but a data key exists.
      postResult("0", "");

    } catch (JSONException e) {
      e.printStackTrace();
      postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED",
          errorMessage(ErrorMessages.getErrorResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
    }
  }

  protected void postResult(String status, String message) {
    EventBusRegistry.post(new AccountDeleteEvent(status, message));
  }
}
