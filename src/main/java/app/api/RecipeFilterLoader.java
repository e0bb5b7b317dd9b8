/*
 * Fetches recipe filter metadata from "v1/recipes/meta" and stores the raw reply text in
 * RecipeCache, posting the outcome as a ResultEvent. load sends only an Accept header.
 * parseInBackground parses on a new thread, and onResult forwards a code.
 */
package app.api;

import at.evterel.dampfguide.AppApplication;

import org.json.JSONException;
import org.json.JSONObject;

import app.session.ErrorMessages;
import app.ui2.MiscUtils;
import util.EventBusRegistry;
import util.Logger;
import cache.RecipeCache;
import app.net.HttpHeaders;
import app.net.RequestParams;
import event.ResultEvent;

class RecipeFilterLoader extends ApiLoader{

    private ApiClient client = null;
    private String tag = MiscUtils.generateUuid();
    public RecipeFilterLoader(AppApplication app)
    {
        super(app);
        url = "v1/recipes/meta";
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

    protected void parseResponse(String response) {
        // The stored filter is cleared to "" first, so any failure below leaves an empty string
        // instead of the previous filter.
        RecipeCache.getInstance().setRecipeFilter("");
        try {
            Logger.d("parse recipe filter:"+response);

            if (response == null || response.equals ("[]") || response.equals ("{}")) {
                postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED", getString(ErrorMessages.getErrorResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
                return;
            }

            JSONObject json = new JSONObject(response);
            // The JSON is parsed only to check that a "data" object exists. What gets cached is
            // the whole response string, wrapper included, not the "data" object.
            JSONObject obj = json.optJSONObject ("data");
            if ( obj !=null)
            {
                RecipeCache.getInstance().setRecipeFilter(response);
                postResult("0", "");
            }
            else {
                //parse error
                postResult("ERROR_SERVER", getString(ErrorMessages.getErrorResId("ERROR_SERVER")));
            }
        } catch (JSONException e) {
            // Invalid JSON is reported with the cache error code, and the filter stays "".
            e.printStackTrace();
            postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED", getString(ErrorMessages.getErrorResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
        }
    }

    protected void postResult(final String result , final String additionalInfo)
    {
        EventBusRegistry.post(new ResultEvent(result, additionalInfo));
    }

}
