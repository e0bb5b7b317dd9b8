/*
 * Reuses UserProfileRequest's answer handling, swapping only the path and the params. The image is
 * the sole param and always a File, so the upload is always multipart. A logged-out user gets
 * -60004 at once.
 */
package app.api;

import app.net.HttpHeaders;
import app.net.RequestParams;
import app.session.ErrorMessages;
import app.session.SessionManager;

import at.evterel.dampfguide.AppApplication;

import java.io.File;

/**
 * Uploads a new avatar for the logged-in user; the returned profile is copied into SessionManager
 * as for a name change, and the outcome goes out as a ProfileUpdateEvent.
 */
class UserImageRequest extends UserProfileRequest {

    public UserImageRequest(AppApplication app) {
        super(app);

        // Set after the parent constructors have run, so it replaces whatever path they left.
        path = "v1/users/image";
    }

    public void updateProfileImage(File image)
    {
        if( !SessionManager.getInstance().isLoggedIn() ) {
            postResult("-60004", resolveErrorMessage(ErrorMessages.getErrorResId("-60004")));
            return;
        }

        HttpHeaders headers = new HttpHeaders();
        headers.put("Accept", "application/json");
        headers.put("Authorization", "Bearer "+SessionManager.getInstance().getToken());

        RequestParams params = new RequestParams();
        params.add("image", image);

        client.post(path, "", headers, params, requestTag);
    }
}
