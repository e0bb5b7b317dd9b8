/*
 * Reuses LoginRequest2's sending and answer handling, changing only the path, the params and the
 * event posted. register sends no Authorization header, since there is no session yet, and uses
 * the requestTag its parent provides.
 */
package app.api;

import app.net.HttpHeaders;
import app.net.RequestParams;
import events.RegisterEvent;
import util.EventBusRegistry;

import at.evterel.dampfguide.AppApplication;

import java.io.File;

/**
 * Registers a new account (name, email, password, optional avatar). The answer is the email
 * login's, so the session is stored the same way; the outcome goes out as a RegisterEvent.
 */
class SignUpRequest extends LoginRequest2 {

    public SignUpRequest(AppApplication app) {
        super(app);

        // Set after super(app) returns, so this is the path register sends to.
        path = "v1/users/register";
    }

    public void register(String name, String email, String password, File image)
    {
        HttpHeaders headers = new HttpHeaders();
        headers.put("Accept", "application/json");

        RequestParams params = new RequestParams();
        params.put("name", name);
        params.put("email", email);
        params.put("password", password);
        // The avatar is optional; with one the call goes out as multipart.
        if( image != null ) {
            params.add("image", image);
        }

        // Without an image the three text params go url-encoded.
        client.post(path, "", headers, params, requestTag);
    }

    @Override
    protected void postResult(String errCode, String errMessage) {
        EventBusRegistry.post(new RegisterEvent(errCode, errMessage));
    }
}
