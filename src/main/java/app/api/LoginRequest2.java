/*
 * Logs a user in with email and password, and on success stores the returned token and profile
 * fields in SessionManager. login posts the credentials tagged with requestTag, and the shared
 * ApiClient calls back onSuccess or onError. The response is parsed on a worker thread. Every
 * outcome ends as a single LoginResultEvent whose code is "0" on success.
 */
package app.api;

import android.text.TextUtils;

import util.EventBusRegistry;
import util.Logger;
import events.LoginResultEvent;
import app.net.HttpHeaders;
import app.net.RequestParams;
import app.recipe.ApiStatus;
import app.session.ErrorMessages;
import app.session.SessionManager;
import app.ui2.MiscUtils;

import at.evterel.dampfguide.AppApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LoginRequest2 extends ApiLoader {

    protected ApiClient client = null;
    /**
     * Random per-instance tag, registered with ApiClient in the constructor and sent with the
     * POST, so the response is routed back to this object.
     */
    protected String requestTag = MiscUtils.generateUuid();


    public LoginRequest2(AppApplication app) {
        super(app);

        // log the user in
        path = "v1/users/login";

        client = ApiClient.getInstance(app);
        client.register(requestTag, this);
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        postResult(errorCode, errorMessage);
    }

    @Override
    public void onSuccess(String apiResponse) {

        // Parsing runs on a separate thread, so storing the session and posting the event happen
        // off the callback thread.
        new Thread() {
            @Override
            public void run() {
                parseResponse(apiResponse);
            }
        }.start();
    }

    /**
     * No login check is made here. The request carries no Authorization header, because the token
     * is what this call obtains.
     */
    public void login(String email, String password)
    {
        // request headers
        HttpHeaders headers = new HttpHeaders();
        headers.put("Accept", "application/json");

        // parameters
        RequestParams params = new RequestParams();
        params.put("email", email);
        // Email and password go out as request parameters of the POST.
        params.put("password", password);

        // start the http call
        client.post(path, "", headers, params, requestTag);
    }

    protected void parseResponse(String response)
    {
        try {

            // the response carries the session token, so only its size is logged
            Logger.info("parse login response: ", (response == null) ? "null" : response.length() + " chars");

            // A null body or an empty "[]" or "{}" reply is rejected before any JSON parsing.
            if( (response == null) || response.equals("[]") || response.equals("{}") ) {
                postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED", resolveErrorMessage(ErrorMessages.getErrorResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
                return;
            }

            JSONObject root = new JSONObject(response);
            JSONArray errors = root.optJSONArray("errors");
            JSONObject data = root.optJSONObject("data");

            // "errors" is checked before "data", so a reply that holds both is treated as a
            // failure and nothing is saved.
            if( errors != null ) {

                String errCode = "ERROR_SERVER";
                String errTitle = "";

                // An empty errors array keeps the defaults. For example, {"errors":[]} posts
                // ERROR_SERVER with an empty message. Only the first error entry is used.
                if (errors.length() > 0) {
                    ApiStatus error = new ApiStatus(errors.optJSONObject(0));
                    errCode = error.getCode();
                    errTitle = error.getTitle();
                    if( TextUtils.isEmpty(errTitle) ) {
                        // fallback to the local error message if the api sent no title
                        errTitle = resolveErrorMessage(ErrorMessages.getErrorResId(errCode));
                    }
                }
                // post login errors
                postResult(errCode, errTitle);
                return;
            }

            if( data != null ) {

                String token = data.optString("token", "");
                String name = data.optString("name", "");
                String email = data.optString("email", "");
                String image = data.optString("image", "");

                // A token is required. With it, name and email are saved even when they are "",
                // and the image is stored only when it is non-empty, so an existing image is kept
                // otherwise.
                if( !TextUtils.isEmpty(token) ) {
                    // ok take what we got and dispatch the event
                    SessionManager.getInstance().saveUser(token, name, email);
                    if( !TextUtils.isEmpty(image) ) {
                        SessionManager.getInstance().setImage(image);
                    }
                    // post login results
                    postResult("0", "");
                    return;
                } else {
                    // no error but also no token available .. take it as server error
                    postResult("ERROR_SERVER", resolveErrorMessage(ErrorMessages.getErrorResId("ERROR_SERVER")));
                    return;
                }
            }

            // Reached when the reply has neither "errors" nor a "data" object.
            postResult("ERROR_SERVER", resolveErrorMessage(ErrorMessages.getErrorResId("ERROR_SERVER")));

        } catch(JSONException ex) {
            ex.printStackTrace();
            postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED", resolveErrorMessage(ErrorMessages.getErrorResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
        }

    }

    protected void postResult(String errCode, String errMessage) {
        // The third event argument is always 0 in this class.
        EventBusRegistry.post(new LoginResultEvent(errCode, errMessage, 0));
    }
}
