/*
 * Keeps LoginRequest2's sending and answer handling and swaps only the path, the params and the
 * event. loginWithProvider posts provider and token url-encoded, without an Authorization header,
 * under the requestTag its parent provides.
 */
package app.api;

import app.net.HttpHeaders;
import app.net.RequestParams;
import events.LoginResultEvent;
import util.EventBusRegistry;

import at.evterel.dampfguide.AppApplication;

/**
 * Logs in with a Facebook or Google access token. The answer is the email login's, so it is parsed
 * and stored the same way; the outcome goes out as a LoginResultEvent with loginType 1.
 */
class LoginRequest extends LoginRequest2 {

    public LoginRequest(AppApplication app) {
        super(app);

        // Set after super(app) returns, so this is the path loginWithProvider sends to.
        path = "v1/users/social-login";
    }

    public void loginWithProvider(String provider, String token)
    {
        HttpHeaders headers = new HttpHeaders();
        headers.put("Accept", "application/json");

        // "facebook" or "google", and the access token that provider gave the app
        RequestParams params = new RequestParams();
        params.put("provider", provider);
        params.put("token", token);

        client.post(path, "", headers, params, requestTag);
    }

    @Override
    protected void postResult(String errCode, String errMessage) {
        EventBusRegistry.post(new LoginResultEvent(errCode, errMessage, 1));
    }
}
