/*
 * Loads the steaming functions from "v1/steaming-function" as RecipeTitle objects. They are
 * published both to RecipeCache and, through SessionManager, as saved steaming features. load
 * sends a bearer token when logged in, parseInBackground parses on a new thread, and onResult
 * forwards a code. Every outcome is posted as a FetchCategoriesRequest.
 */
package app.api;

import at.evterel.dampfguide.AppApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.session.SessionManager;
import app.session.ErrorMessages;
import app.ui2.MiscUtils;
import util.EventBusRegistry;
import util.Logger;
import cache.RecipeCache;
import app.net.HttpHeaders;
import app.net.RequestParams;
import app.recipe.RecipeTitle;
import events.FetchCategoriesRequest;

class SteamingFunctionLoader extends ApiLoader{

    private ApiClient client = null;
    private String tag = MiscUtils.generateUuid();
    private ArrayList steamingFunctions;
    public SteamingFunctionLoader(AppApplication app)
    {
        super(app);
        steamingFunctions = new ArrayList<RecipeTitle>();
        url = "v1/steaming-function";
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
        if (SessionManager.getInstance().isLoggedIn()) {
            header.add ("Authorization", "Bearer " +SessionManager.getInstance().getToken());
        }
        RequestParams params = new RequestParams();
        client.request(url, "", header, params, tag);
    }

    protected void parseResponse(String response){
        if (steamingFunctions == null) {
            steamingFunctions = new ArrayList<RecipeTitle>();
        } else {
            steamingFunctions.clear();
        }

        // The list is cleared and handed over before parsing, so a rejected or invalid reply
        // leaves the cache with no functions. SessionManager keeps what it last saved, because
        // saving happens only after parsing gets through.
        RecipeCache.getInstance().setSteamingFunctions(this.steamingFunctions);

        try {
            Logger.logMessage("response:"+response,true);

            if (response == null || response.equals ("[]") || response.equals ("{}")) {
                postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED", getString(ErrorMessages.getErrorResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
                return;
            }
            JSONObject json = new JSONObject(response);

            JSONArray array = json.optJSONArray ("data");
            // A missing "data" array still counts as success: the empty list goes to the cache and
            // to SessionManager, replacing the saved features, and "0" is posted.
            if ( array !=null)
            {
                int size = array.length();
                for (int i = 0; i < size; i++) {
                    // Each RecipeTitle is built from the inherited context along with its JSON
                    // element.
                    RecipeTitle tmp = new RecipeTitle(getContext(),array.optJSONObject(i));
                    this.steamingFunctions.add(tmp);
                }

            }

            RecipeCache.getInstance().setSteamingFunctions(steamingFunctions);

            // Saving comes after the cache update, so both hold the same parsed entries when "0"
            // is posted.
            SessionManager.getInstance().saveSteamingFeatures(steamingFunctions);


            postResult("0", "");

        } catch (JSONException e) {
            e.printStackTrace();
            postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED", getString(ErrorMessages.getErrorResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
        }
    }


    protected void postResult(final String result , final String additionalInfo)
    {
        EventBusRegistry.post(new FetchCategoriesRequest(result, additionalInfo));
    }

}
