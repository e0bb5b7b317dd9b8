/*
 * Asks the server for an email-change token by issuing an authorized GET on v1/users/email-token
 * with no parameters, then posts an EmailChangeEvent with the status. The ApiClient routes the
 * reply back by the tag registered in the constructor. onResponse hands the reply to parseResponse
 * on a new thread, and each outcome becomes one postResult.
 */
package app.api;

import android.text.TextUtils;

import at.evterel.dampfguide.AppApplication;

import app.session.ErrorMessages;
import app.session.SessionManager;
import events.EmailChangeEvent;
import app.net.HttpHeaders;
import app.net.RequestParams;
import app.ui2.MiscUtils;
import util.EventBusRegistry;
import util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class RequestEmailChangeCodeRequest extends ApiLoader {
  private ApiClient client = null;
  private String tag = MiscUtils.generateUuid();

  public RequestEmailChangeCodeRequest(AppApplication app) {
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

  public void send() {
    HttpHeaders headers = new HttpHeaders();
    headers.add("Accept", "application/json");
    // The bearer value is read from SessionManager on each send. Unlike in the cookbook requests,
    // no isLoggedIn check precedes it here.
    headers.add("Authorization", "Bearer " + SessionManager.getInstance().getToken());

    RequestParams params = new RequestParams();

    // Only the headers identify the caller, because the parameter set is empty.
    client.get(endpoint, "", headers, params, tag);
  }

  protected void parseResponse(String response) {
    try {
      Logger.debug("parse request change email code response: " + response);

      if (response == null || response.equals("[]") || response.equals("{}")) {
        postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED",
            errorMessage(ErrorMessages.getErrorResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
        return;
      }

      JSONObject obj = new JSONObject(response);
      // When error is present and equals "0", the data key is not inspected. data is required only
      // when error is missing or empty.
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
    EventBusRegistry.post(new EmailChangeEvent(status, message));
  }
}
