/*
 * Fetches the logged-in user's cookbook from the API, parses the recipe list off the callback
 * thread and stores it in RecipeCache, then reports the outcome on the event bus. fetch sends an
 * authorized GET tagged with requestTag, and ApiClient answers through onSuccess or onError. Both
 * routes end in postResult, where code "0" means success and any other code comes with a resolved
 * message.
 */
package app.api;

import cache.RecipeCache;
import util.EventBusRegistry;
import util.Logger;
import events.UpdateRecipeNoteRequest;
import app.net.HttpHeaders;
import app.net.RequestParams;
import app.recipe.Recipe2;
import app.session.ErrorMessages;
import app.session.SessionManager;
import app.ui2.MiscUtils;

import at.evterel.dampfguide.AppApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the logged-in user's cookbook recipes into RecipeCache and announces the outcome as a
 * UpdateRecipeNoteRequest.
 */
class CookbookLoader extends ApiLoader {

    private ApiClient client = null;
    /**
     * Random tag made per instance. It is registered with the shared ApiClient in the constructor
     * and sent with every request, which ties the responses to this loader.
     */
    private String requestTag = MiscUtils.generateUuid();

    /**
     * Reused across loads: each parse clears it and fills it again, rather than allocating a new
     * list.
     */
    private ArrayList<Recipe2> cookbook = new ArrayList<Recipe2>();

    public CookbookLoader(AppApplication app) {
        super(app);

        // fetch the recipes of the user's cookbook
        path = "v1/users/recipes/cookbook";

        client = ApiClient.getInstance(app);
        client.register(requestTag, this);
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        // Passes the client's error code and message through unchanged, so listeners see the same
        // event type for transport errors and parse errors.
        postResult(errorCode, errorMessage);
    }

    @Override
    public void onSuccess(String apiResponse) {

        // Parsing runs on a new thread, so JSON work and cache updates stay off the thread that
        // delivered the callback. Each success starts its own thread, and all of them use the same
        // cookbook field.
        new Thread() {
            @Override
            public void run() {
                parseResponse(apiResponse);
            }
        }.start();
    }

    public void fetch()
    {
        // With no session, no request is sent. The not-logged-in code -60000 is posted at once, so
        // the caller still gets exactly one event.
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
        // An empty list is set in the cache before parsing, so any failure below leaves the
        // cookbook cache empty rather than holding older recipes; this one is set once filled.
        if( cookbook == null )
            cookbook = new ArrayList<Recipe2>();
        else
            cookbook.clear();

        RecipeCache.getInstance().setCookbookRecipes(new ArrayList<Recipe2>());

        try {
            Logger.debug("response:"+response);

            // A null body or an empty JSON array or object counts as a failure. It is reported
            // with the cache read/write code, not ERROR_SERVER.
            if( (response == null) || response.equals("[]") || response.equals("{}") ) {
                postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED", resolveErrorMessage(ErrorMessages.getErrorResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
                return;
            }

            JSONObject root = new JSONObject(response);
            // optJSONArray returns null when "data" is missing or is not an array, which leads to
            // the ERROR_SERVER branch below.
            JSONArray data = root.optJSONArray("data");

            if( data != null ) {

                int n = data.length();
                for (int i = 0; i < n; ++i) {
                    // optJSONObject gives null for entries that are not objects, and such entries
                    // are handed to Recipe2 as null.
                    cookbook.add(new Recipe2(data.optJSONObject(i)));
                }
                // set cookbook interims
                RecipeCache.getInstance().setCookbookRecipes(cookbook);
                // post cookbook results
                postResult("0", "");

            } else {
                postResult("ERROR_SERVER", resolveErrorMessage(ErrorMessages.getErrorResId("ERROR_SERVER")));
            }

        } catch(JSONException ex) {
            // Malformed JSON is reported with the cache read/write code. The cache still holds the
            // empty list set before parsing.
            ex.printStackTrace();
            postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED", resolveErrorMessage(ErrorMessages.getErrorResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
        }
    }

    protected void postResult(String errCode, String errMessage) {
        EventBusRegistry.post(new UpdateRecipeNoteRequest(errCode, errMessage));
    }
}
