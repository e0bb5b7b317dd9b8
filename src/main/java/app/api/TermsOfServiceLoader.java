/*
 * Loads the terms of service text and delivers it inside a TosResultEvent. fetch sends an
 * unauthenticated GET tagged with requestTag. The shared ApiClient calls back onSuccess, which
 * parses on a worker thread, or onError. Both routes end in postResult, which attaches the current
 * text.
 */
package app.api;

import util.EventBusRegistry;
import util.Logger;
import events.TosResultEvent;
import app.net.HttpHeaders;
import app.net.RequestParams;
import app.session.ErrorMessages;
import app.ui2.MiscUtils;

import at.evterel.dampfguide.AppApplication;

import org.json.JSONException;
import org.json.JSONObject;

class TermsOfServiceLoader extends ApiLoader {

    private ApiClient client = null;
    private String requestTag = MiscUtils.generateUuid();

    /**
     * Kept between loads and never reset, so a failed load posts the text from the last successful
     * one, or "" if none has succeeded.
     */
    private String tos = "";

    public TermsOfServiceLoader(AppApplication app) {
        super(app);

        // fetch the terms of service
        path = "v1/tos";

        client = ApiClient.getInstance(app);
        client.register(requestTag, this);
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        postResult(errorCode, errorMessage);
    }

    @Override
    public void onSuccess(String apiResponse) {

        // Parsing happens on a new thread, so the callback thread is not blocked by JSON work.
        new Thread() {
            @Override
            public void run() {
                parseResponse(apiResponse);
            }
        }.start();
    }

    public void fetch()
    {
        // request headers
        HttpHeaders headers = new HttpHeaders();
        headers.put("Accept", "application/json");

        // parameters
        RequestParams params = new RequestParams();

        // start the http call
        client.get(path, "", headers, params, requestTag);
    }

    protected void parseResponse(String response)
    {
        try {

            // Logs the whole response body.
            Logger.info("parse tos response: ", response);

            if( (response == null) || response.equals("[]") || response.equals("{}") ) {
                postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED", resolveErrorMessage(ErrorMessages.getErrorResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
                return;
            }

            JSONObject root = new JSONObject(response);
            JSONObject data = root.optJSONObject("data");

            if( data != null ) {
                // A data object that has no "tos" key still counts as success, with an empty text.
                tos = data.optString("tos", "");
                postResult("0", "");
            } else {
                postResult("ERROR_SERVER", resolveErrorMessage(ErrorMessages.getErrorResId("ERROR_SERVER")));
            }
        } catch(JSONException ex) {
            ex.printStackTrace();
            // Malformed JSON is reported with the cache read/write code.
            postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED", resolveErrorMessage(ErrorMessages.getErrorResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
        }

    }

    protected void postResult(String errCode, String errMessage) {
        // The error code decides whether the attached text is fresh. On success it is the text
        // just parsed.
        EventBusRegistry.post(new TosResultEvent(errCode, errMessage, tos));
    }
}
