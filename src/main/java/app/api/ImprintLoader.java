/*
 * Fetches the imprint text from "v1/imprint" and posts it, together with the outcome, in an
 * ImprintResultEvent. load sends only an Accept header. parseInBackground parses the reply on a
 * new thread, taking the "imprint" string from the "data" object, and onResult forwards a code
 * through the same event.
 */
package app.api;

import at.evterel.dampfguide.AppApplication;

import org.json.JSONException;
import org.json.JSONObject;

import app.session.ErrorMessages;
import app.ui2.MiscUtils;
import util.EventBusRegistry;
import util.Logger;
import app.net.HttpHeaders;
import app.net.RequestParams;
import events.ImprintResultEvent;

class ImprintLoader extends ApiLoader {

    private ApiClient client = null;
    private String tag = MiscUtils.generateUuid();
    /**
     * Starts empty and keeps the last parsed text. Every event includes it, so an error event
     * carries the text of the previous success, or "" if there was none.
     */
    private String imprint = "";

    public ImprintLoader(AppApplication app)
    {
        super(app);
        url = "v1/imprint";
        client = ApiClient.getInstance(app);
        client.addListener(tag, this);
    }

    @Override
    public void onResult(String result , String additionalInfo)
    {
        this.postResult(result,additionalInfo);
    }

    @Override
    public void parseInBackground(final String response)
    {

        new Thread() {
            @Override
            public void run() {
                parseResponse(response);
            }
        }.start();

    }

    public void load()
    {
        HttpHeaders header = new HttpHeaders();
        header.add ("Accept", "application/json");
        RequestParams params = new RequestParams();
        client.request(url, "", header, params, tag);
    }

    protected void parseResponse(String response){



        try {
            Logger.logValue("parse imprint response: ", response);


            if (response == null || response.equals ("[]") || response.equals ("{}")) {
                postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED", getString(ErrorMessages.getErrorResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
                return;
            }
            JSONObject json = new JSONObject(response);

            JSONObject obj = json.optJSONObject ("data");
            // A reply with no "data" object is a server error and leaves the previous imprint in
            // place.
            if (obj==null)
            {
                //parse error
                postResult("ERROR_SERVER", getString(ErrorMessages.getErrorResId("ERROR_SERVER")));
                return;
            }


            // A "data" object without "imprint" yields "", which is still reported as success with
            // code "0".
            imprint = obj.optString("imprint","");


            postResult("0", "");

        } catch (JSONException e) {
            e.printStackTrace();
            postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED", getString(ErrorMessages.getErrorResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
        }
    }


    protected void postResult(final String result , final String additionalInfo)
    {
        EventBusRegistry.post(new ImprintResultEvent(result, additionalInfo,imprint));
    }
}
