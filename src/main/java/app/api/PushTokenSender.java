/*
 * Posts a push token with the session's bearer token, through a one-off anonymous loader
 * registered under this sender's tag. The loader reads the mutation envelope itself instead of
 * using MutationRequest, and only stores a preference on success; failures are merely logged.
 * Because ApiClient drops the tag after one call, each sendToken call on the same sender registers
 * its loader again before posting.
 */
package app.api;

import android.content.Context;
import android.text.TextUtils;

import at.evterel.dampfguide.AppApplication;

import app.net.HttpHeaders;
import app.net.RequestParams;
import app.session.SessionManager;
import app.ui2.MiscUtils;
import app.ui2.ThemeConstants;
import util.Logger;
import util.PrefUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the device's push token for the logged-in user. On success the result code "0" is
 * stored in PROPERTY_GCM_REG_TOKEN_STATUS, after which MainActivity sends the token again on every
 * start.
 */
public class PushTokenSender {
  private String tag = MiscUtils.generateUuid();

  public void sendToken(final Context context, String token) {
    // Only a logged-in user's device is registered; nothing is sent or stored otherwise.
    if (!SessionManager.getInstance().isLoggedIn()) {
      return;
    }

    // The cast requires the application context to be AppApplication; getInstance(app) also stores
    // it for ApiClient.
    AppApplication app = (AppApplication) context.getApplicationContext();
    ApiClient client = ApiClient.getInstance(app);
    client.addListener(tag, new ApiLoader(app) {
      @Override
      public void onResponse(String response) {
        try {
          // A body that is not JSON, such as the empty one, throws here and leaves the stored
          // status untouched.
          JSONObject obj = new JSONObject(response);
          String errorCode = obj.optString("error", "");
          // Mutation envelope: no error (or "0") and a "data" key is a success.
          if (TextUtils.isEmpty(errorCode) ? obj.has("data") : "0".equals(errorCode)) {
            PrefUtils.putString(context, ThemeConstants.GCM_TOKEN_STATUS_KEY, "0");
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onError(String status, String message) {
        Logger.debug("push token not sent: " + status);
      }
    });

    HttpHeaders headers = new HttpHeaders();
    headers.add("Accept", "application/json");
    headers.add("Authorization", "Bearer " + SessionManager.getInstance().getToken());

    RequestParams params = new RequestParams();
    params.add("token", token);

    client.post("v1/users/push-token", "", headers, params, tag);
  }
}
