package app.api;

import android.text.TextUtils;

import app.net.HttpHeaders;
import app.net.RequestParams;
import events.ProfileUpdateEvent;
import app.session.ErrorMessages;
import app.session.SessionManager;
import app.ui2.MiscUtils;
import util.EventBusRegistry;
import util.Logger;

import at.evterel.dampfguide.AppApplication;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the logged-in user's display name; the returned profile is copied into SessionManager
 * and the outcome goes out as a ProfileUpdateEvent.
 */
class UserProfileRequest extends ApiLoader {

    protected ApiClient client = null;
    protected String requestTag = MiscUtils.generateUuid();

    public UserProfileRequest(AppApplication app) {
        super(app);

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

        new Thread() {
            @Override
            public void run() {
                parseResponse(apiResponse);
            }
        }.start();
    }

    public void updateProfile(String name, File image)
    {
        if( !SessionManager.getInstance().isLoggedIn() ) {
            postResult("-60000", resolveErrorMessage(ErrorMessages.getErrorResId("-60000")));
            return;
        }

        HttpHeaders headers = new HttpHeaders();
        headers.put("Accept", "application/json");
        headers.put("Authorization", "Bearer "+SessionManager.getInstance().getToken());

        RequestParams params = new RequestParams();
        params.put("name", name);
        if( image != null ) {
            params.add("image", image);
        }

        client.post(path, "", headers, params, requestTag);
    }

    protected void parseResponse(String response)
    {
        try {
            Logger.debug("response:"+response);

            // An empty array or object is reported with the same code as unparseable JSON.
            if( (response == null) || response.equals("[]") || response.equals("{}") ) {
                postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED", resolveErrorMessage(ErrorMessages.getErrorResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
                return;
            }

            JSONObject root = new JSONObject(response);
            // A mutation error comes as {"error":"<code>"}; its text is the local one.
            String errorCode = root.optString("error", "");
            if( !TextUtils.isEmpty(errorCode) && !"0".equals(errorCode) ) {
                postResult(errorCode, resolveErrorMessage(ErrorMessages.getErrorResId(errorCode)));
                return;
            }

            JSONObject data = root.optJSONObject("data");

            // A missing or non-object "data" is ERROR_SERVER and leaves the session values
            // untouched.
            if( data != null ) {

                // Absent fields default to empty strings, and these overwrite whatever the session
                // held before.
                String id = data.optString("id", "");
                String name = data.optString("name", "");
                String email = data.optString("email", "");
                String image = data.optString("image", "");
                String provider = data.optString("provider", "");

                SessionManager.getInstance().setUserId(id);
                SessionManager.getInstance().setName(name);
                SessionManager.getInstance().setEmail(email);
                SessionManager.getInstance().setImage(image);
                // The "provider" value is stored as the session type.
                SessionManager.getInstance().setType(provider);

                // ok take what we got and dispatch the event
                postResult("0", "");

            } else {
                postResult("ERROR_SERVER", resolveErrorMessage(ErrorMessages.getErrorResId("ERROR_SERVER")));
            }

        } catch(JSONException ex) {
            ex.printStackTrace();
            postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED", resolveErrorMessage(ErrorMessages.getErrorResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
        }
    }

    protected void postResult(String errCode, String errMessage) {
        EventBusRegistry.post(new ProfileUpdateEvent(errCode, errMessage));
    }
}
