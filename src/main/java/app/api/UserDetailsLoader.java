/*
 * Refreshes the logged-in user's profile in SessionManager from the user details endpoint and
 * posts a ProfileUpdateEvent. fetch requires a session and sends an authorized GET tagged with
 * requestTag. ApiClient answers through onSuccess, which parses on a worker thread, or onError.
 * Both routes end in postResult, where code "0" means success.
 */
package app.api;

import util.EventBusRegistry;
import events.ProfileUpdateEvent;
import app.net.HttpHeaders;
import app.net.RequestParams;
import app.session.ErrorMessages;
import app.session.SessionManager;
import app.ui2.MiscUtils;

import at.evterel.dampfguide.AppApplication;

import org.json.JSONException;
import org.json.JSONObject;

class UserDetailsLoader extends ApiLoader {

    protected ApiClient client = null;
    /**
     * Random per-instance tag, registered with ApiClient in the constructor and sent with each
     * GET.
     */
    protected String requestTag = MiscUtils.generateUuid();

    public UserDetailsLoader(AppApplication app) {
        super(app);

        // fetch the details of the logged in user
        path = "v1/users/details";

        client = ApiClient.getInstance(app);
        client.register(requestTag, this);
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        postResult(errorCode, errorMessage);
    }

    @Override
    public void onSuccess(String apiResponse) {

        // Parsing and the session writes run on a separate thread, not on the callback thread.
        new Thread() {
            @Override
            public void run() {
                parseResponse(apiResponse);
            }
        }.start();
    }

    public void fetch()
    {
        // No request is made without a session. The not-logged-in code -60000 is posted at once
        // instead.
        if( !SessionManager.getInstance().isLoggedIn() ) {
            postResult("-60000", resolveErrorMessage(ErrorMessages.getErrorResId("-60000")));
            return;
        }

        // request headers
        HttpHeaders headers = new HttpHeaders();
        headers.put("Accept", "application/json");

        headers.put("Authorization", "Bearer "+SessionManager.getInstance().getToken());

        // parameters
        RequestParams params = new RequestParams();

        // start the http call
        client.get(path, "", headers, params, requestTag);
    }

    protected void parseResponse(String response)
    {
        try {

            // A null body or an empty "[]" or "{}" counts as a failure and is reported with the
            // cache read/write code.
            if( (response == null) || response.equals("[]") || response.equals("{}") ) {
                postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED", resolveErrorMessage(ErrorMessages.getErrorResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
                return;
            }

            JSONObject root = new JSONObject(response);
            JSONObject data = root.optJSONObject("data");

            if( data != null ) {

                // Missing keys become "". For example, a reply without "image" clears the stored
                // image.
                String id = data.optString("id", "");
                String name = data.optString("name", "");
                String email = data.optString("email", "");
                String image = data.optString("image", "");
                String provider = data.optString("provider", "");

                // All five session fields are written on every successful reply, before the
                // success event is posted, so listeners read the new values.
                SessionManager.getInstance().setUserId(id);
                SessionManager.getInstance().setName(name);
                SessionManager.getInstance().setEmail(email);
                SessionManager.getInstance().setImage(image);
                SessionManager.getInstance().setType(provider);

                // ok take what we got and dispatch the event
                postResult("0", "");

            } else {
                // A missing "data" object leaves the session unchanged and is reported as
                // ERROR_SERVER.
                postResult("ERROR_SERVER", resolveErrorMessage(ErrorMessages.getErrorResId("ERROR_SERVER")));
            }

        } catch(JSONException ex) {
            // Malformed JSON is reported with the cache read/write code, and no session field is
            // written.
            ex.printStackTrace();
            postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED", resolveErrorMessage(ErrorMessages.getErrorResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
        }
    }

    protected void postResult(String errCode, String errMessage) {
        EventBusRegistry.post(new ProfileUpdateEvent(errCode, errMessage));
    }
}
