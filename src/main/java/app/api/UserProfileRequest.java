/*
 * Posts a new display name, and optionally an avatar, with the session's bearer token, using the
 * inherited client, requestTag and answer parsing. parseResponse first filters out a mutation
 * error and otherwise hands the body to the parent's parse. A missing session returns -60000 at
 * once, before anything is sent.
 */
package app.api;

import android.text.TextUtils;

import app.net.HttpHeaders;
import app.net.RequestParams;
import app.session.ErrorMessages;
import app.session.SessionManager;

import at.evterel.dampfguide.AppApplication;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the logged-in user's display name. The answer is the user details', so the returned
 * profile is copied into SessionManager as UserDetailsLoader does and the outcome goes out as a
 * ProfileUpdateEvent.
 */
class UserProfileRequest extends UserDetailsLoader {

    public UserProfileRequest(AppApplication app) {
        super(app);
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

        // path is not set here, so it is whatever UserDetailsLoader's constructor left;
        // UserImageRequest replaces it.
        client.post(path, "", headers, params, requestTag);
    }

    @Override
    protected void parseResponse(String response)
    {
        // A mutation error comes as {"error":"<code>"}; its text is the local one. Anything else is
        // read as the user details, which also reports what is no JSON.
        if( response != null ) {
            try {
                // Example: {"error":"-60004"} posts -60004 with its local text; {"error":"0"}, no
                // error key, or a body that is not JSON all go on to super.parseResponse.
                String errorCode = new JSONObject(response).optString("error", "");
                if( !TextUtils.isEmpty(errorCode) && !"0".equals(errorCode) ) {
                    postResult(errorCode, resolveErrorMessage(ErrorMessages.getErrorResId(errorCode)));
                    return;
                }
            } catch(JSONException ex) {
                // left to the user-details parsing below
            }
        }
        super.parseResponse(response);
    }
}
