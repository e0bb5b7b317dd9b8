/*
 * Loads a single recipe by id. It serves the recipe from RecipeCache when present; otherwise it
 * requests "v1/recipes/" with the id as sub-path and caches the parsed Recipe2. The outcome is
 * posted as a RecipeEvent carrying the recipe field, so the field must be set before postResult
 * runs. A cache hit posts at once on the caller's thread, while a network reply is parsed on a new
 * thread started by parseInBackground.
 */
package app.api;

import at.evterel.dampfguide.AppApplication;

import org.json.JSONException;
import org.json.JSONObject;

import app.session.SessionManager;
import app.session.ErrorMessages;
import app.ui2.MiscUtils;
import util.EventBusRegistry;
import cache.RecipeCache;
import app.net.HttpHeaders;
import app.net.RequestParams;
import app.recipe.Recipe2;
import events.RecipeEvent;

class RecipeLoader extends ApiLoader {

    private ApiClient client = null;
    private String tag = MiscUtils.generateUuid();
    /**
     * Holds whatever recipe was last looked up or parsed, and every event carries it. A miss in
     * loadRecipe sets it to null, but a forced reload leaves the previous value, which an error
     * event would then carry.
     */
    private Recipe2 recipe;

    public RecipeLoader(AppApplication app) {
        super(app);
        recipe =null;
        url = "v1/recipes/";
        client = ApiClient.getInstance(app);
        client.addListener(tag, this);
    }

    @Override
    public void onResult(String result, String additionalInfo) {
        this.postResult(result, additionalInfo);
    }

    @Override
    public void parseInBackground(final String response) {

        new Thread() {
            @Override
            public void run() {
                parseResponse(response);
            }
        }.start();

    }

    public void loadRecipe( String id) {
        // The lookup result is stored in the field even on a miss, which sets it to null before
        // the request.
        recipe = RecipeCache.getInstance().getRecipe(id); //load from cache if available
        if (recipe!=null)
        {
            //notify that recipe is available
            postResult("0", "");
            return;
        }

        HttpHeaders header = new HttpHeaders();
        header.add("Accept", "application/json");
        if (SessionManager.getInstance().isLoggedIn()) {
            header.add("Authorization", "Bearer " + SessionManager.getInstance().getToken());
        }
        RequestParams params = new RequestParams();
        // Same request as loadRecipeCached with forceReload false. For id "7" the client gets the
        // base "v1/recipes/" and the sub-path "7".
        client.request(url, id, header, params, tag);
    }
    //forceReload=true skips the cache and always requests the recipe from the server
    public void loadRecipeCached( String id,boolean forceReload) {
        if (!forceReload) { //load from cache if available
            recipe = RecipeCache.getInstance().getRecipe(id);
            if (recipe != null) {
                //notify that recipe is available
                postResult("0", "");
                return;
            }
        }
        HttpHeaders header = new HttpHeaders();
        header.add("Accept", "application/json");
        if (SessionManager.getInstance().isLoggedIn()) {
            header.add("Authorization", "Bearer " + SessionManager.getInstance().getToken());
        }
        RequestParams params = new RequestParams();
        client.request(url, id, header, params, tag);
    }

    protected void parseResponse(String response) {

        try {

            if (response == null || response.equals("[]") || response.equals("{}")) {
                postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED", getString(ErrorMessages.getErrorResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
                return;
            }
            JSONObject json = new JSONObject(response);

            JSONObject obj = json.optJSONObject("data");
            if (obj != null) {
                // The field is replaced only when a "data" object is present. Adding the recipe to
                // the cache lets later lookups find it without a request, unless a reload is
                // forced.
                recipe = new Recipe2(obj);

                //cache for next time
                RecipeCache.getInstance().addRecipe(recipe);

                postResult("0", "");
            } else {
                //parse error
                postResult("ERROR_SERVER", getString(ErrorMessages.getErrorResId("ERROR_SERVER")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED", getString(ErrorMessages.getErrorResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
        }
    }


    protected void postResult(final String result, final String additionalInfo) {
        EventBusRegistry.post(new RecipeEvent(result, additionalInfo, recipe));
    }
}
