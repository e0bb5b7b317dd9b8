/*
 * Fetches the recipe quick list, narrowed by the filters of the recipe guide held in
 * SessionManager. The result is stored in RecipeCache as a list of Recipe3, and the outcome is
 * posted as a RecipeActionEvent. fetch builds the headers and filter parameters and sends a GET
 * tagged with requestTag. ApiClient answers through onSuccess, which parses on a worker thread, or
 * through onError. Unlike the cookbook, no login is required: the token is added only when
 * present.
 */
package app.api;

import cache.RecipeCache;
import util.EventBusRegistry;
import events.RecipeActionEvent;
import app.net.HttpHeaders;
import app.net.RequestParams;
import app.recipe.Allergen;
import app.recipe.DifficultyLevel;
import app.recipe.Recipe3;
import app.recipe.Category2;
import app.recipe2.RecipeCollection;
import app.session.ErrorMessages;
import app.session.SessionManager;
import app.ui2.MiscUtils;

import at.evterel.dampfguide.AppApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RecipeQuickListLoader extends ApiLoader {

    private ApiClient client = null;
    /**
     * Random per-instance tag, registered with ApiClient in the constructor and sent with every
     * GET.
     */
    private String requestTag = MiscUtils.generateUuid();

    /**
     * Shared by every parse: cleared at the start and then filled in place.
     */
    private ArrayList<Recipe3> recipes = new ArrayList<Recipe3>();

    public RecipeQuickListLoader(AppApplication app) {
        super(app);

        // fetch the recipe quick list
        path = "v1/recipes/quicklist";

        client = ApiClient.getInstance(app);
        client.register(requestTag, this);
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        postResult(errorCode, errorMessage);
    }

    @Override
    public void onSuccess(String apiResponse) {

        // The response is parsed on its own thread, so the loop and the cache writes run off the
        // callback thread.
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

        // An anonymous user still gets the list. The bearer header is added only when a session
        // exists.
        if( SessionManager.getInstance().isLoggedIn() ) {
            headers.put("Authorization", "Bearer "+SessionManager.getInstance().getToken());
        }

        // parameters
        RequestParams params = new RequestParams();

        // generate the filter request parameters
        RecipeCollection guide = SessionManager.getInstance().getRecipeGuide();
        // Without a guide, no filter parameters are sent at all, including the calorie bounds.
        if( guide != null ) {

            // Each filter is sent as a comma-joined list of ids. For example, allergens with ids 3
            // and 7 give "3,7". The separator is appended only once the builder already holds an
            // item, so no leading comma appears.
            StringBuilder allergens = new StringBuilder();
            ArrayList<Allergen> allergenItems = guide.getAllergens();
            for(Allergen it : allergenItems) {
                if( allergens.length() > 0 ) {
                    // allergens string not empty, so we have to
                    // add a commma to separate the items
                    allergens.append(",");
                }
                // add the item
                allergens.append(it.getId());
            }

            StringBuilder categories = new StringBuilder();
            ArrayList<Category2> categoryItems = guide.getCategories();
            for(Category2 it : categoryItems) {
                if( categories.length() > 0 ) {
                    // categories string not empty, so we have to
                    // add a commma to separate the items
                    categories.append(",");
                }
                // add the item
                categories.append(it.getId());
            }

            // Difficulty levels are joined by their keys, not their ids.
            StringBuilder difficulties = new StringBuilder();
            ArrayList<DifficultyLevel> difficultyItems = guide.getDifficultyLevels();
            for(DifficultyLevel it : difficultyItems) {
                if( difficulties.length() > 0 ) {
                    // difficulties string not empty, so we have to
                    // add a commma to separate the items
                    difficulties.append(",");
                }
                // add the item
                difficulties.append(it.getKey());
            }

            // add allergens param
            if( allergens.length() > 0 ) {
                params.put("allergens", allergens.toString());
            }

            // add difficulty param
            if( difficulties.length() > 0 ) {
                params.put("difficulty", difficulties.toString());
            }

            // add categories param
            if( categories.length() > 0 ) {
                params.put("categories", categories.toString());
            }

            // add calorie param
            params.putInt("max_calories", guide.getMaxCalories());
            params.putInt("min_calories", 0);
        }


        // start the http call
        client.get(path, "", headers, params, requestTag);
    }

    protected void parseResponse(String response)
    {
        if( recipes == null )
            recipes = new ArrayList<Recipe3>();
        else
            recipes.clear();

        // The cache is given the freshly cleared field list before parsing, and the same list is
        // passed to it again once filled.
        RecipeCache.getInstance().setQuickListRecipes(recipes);

        try {

            // A null body or an empty "[]" or "{}" counts as a failure and is reported with the
            // cache read/write code.
            if( (response == null) || response.equals("[]") || response.equals("{}") ) {
                postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED", resolveErrorMessage(ErrorMessages.getErrorResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
                return;
            }

            JSONObject root = new JSONObject(response);
            JSONArray data = root.optJSONArray("data");

            // If "data" is missing or is not an array, no recipes are added and ERROR_SERVER is
            // posted.
            if( data != null ) {

                int n = data.length();
                for (int i = 0; i < n; ++i) {
                    recipes.add(new Recipe3(data.optJSONObject(i)));
                }
                // set quick-list interims
                RecipeCache.getInstance().setQuickListRecipes(recipes);
                // post quick-list results
                postResult("0", "");

            } else {
                postResult("ERROR_SERVER", resolveErrorMessage(ErrorMessages.getErrorResId("ERROR_SERVER")));
            }


        } catch(JSONException ex) {
            // Malformed JSON is reported with the cache read/write code.
            ex.printStackTrace();
            postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED", resolveErrorMessage(ErrorMessages.getErrorResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
        }

    }

    protected void postResult(String errCode, String errMessage) {
        EventBusRegistry.post(new RecipeActionEvent(errCode, errMessage));
    }
}
