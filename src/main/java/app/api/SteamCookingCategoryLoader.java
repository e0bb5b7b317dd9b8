/*
 * Builds the list of steam-cooking categories from "v1/steam-cooking-categories" and adds a final
 * search entry made from string and drawable resources. The list is stored in RecipeCache and a
 * CategoriesResultEvent is posted. load adds a bearer token when logged in, parseInBackground
 * parses on a new thread, and onResult forwards a code. The list object is reused: parseResponse
 * clears it and hands it to the cache before refilling it.
 */
package app.api;

import at.evterel.dampfguide.AppApplication;
import at.evterel.dampfguide.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.session.SessionManager;
import app.session.ErrorMessages;
import app.ui2.MiscUtils;
import util.EventBusRegistry;
import cache.RecipeCache;
import app.net.HttpHeaders;
import app.net.RequestParams;
import app.recipe.CookingProgram;
import events.CategoriesResultEvent;

class SteamCookingCategoryLoader extends ApiLoader{

    private ApiClient client = null;
    private String tag = MiscUtils.generateUuid();
    private ArrayList steamCookingCategories;
    public SteamCookingCategoryLoader(AppApplication app)
    {
        super(app);
        steamCookingCategories = new ArrayList<CookingProgram>();
        url = "v1/steam-cooking-categories";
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
        if (steamCookingCategories == null) {
            steamCookingCategories = new ArrayList<CookingProgram>();
        } else {
            steamCookingCategories.clear();
        }

        // The cache gets this list right after it is cleared, so a null, "[]" or "{}" reply or
        // invalid JSON leaves it empty, without even the search entry.
        RecipeCache.getInstance().setSteamCookingCategories(this.steamCookingCategories);

        try {

            if (response == null || response.equals ("[]") || response.equals ("{}")) {
                postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED", getString(ErrorMessages.getErrorResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
                return;
            }
            JSONObject json = new JSONObject(response);

            JSONArray array = json.optJSONArray ("data");
            // A missing "data" array is not treated as an error: the loop is skipped, the search
            // entry is still added and "0" is posted. With three elements in "data", the cache
            // ends up with four entries, the search entry last.
            if ( array !=null)
            {
                int size = array.length();
                for (int i = 0; i < size; i++) {
                    CookingProgram tmp = new CookingProgram(array.optJSONObject(i));
                    this.steamCookingCategories.add(tmp);
                }

            }
            // the search entry is always appended as the last category
            String searchtitle=getString(R.string.search);
            String searchdesc=getString(R.string.search_whole_catalogue_description);
            // The search entry uses the localized search title, the catalogue description and the
            // large search image rather than any JSON data.
            steamCookingCategories.add(new CookingProgram(searchtitle,searchdesc,R.drawable.im_searchbig));
            RecipeCache.getInstance().setSteamCookingCategories(steamCookingCategories);
            postResult("0", "");

        } catch (JSONException e) {
            e.printStackTrace();
            // Invalid JSON gets the cache error code, and the cache keeps the emptied list.
            postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED", getString(ErrorMessages.getErrorResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
        }
    }


    protected void postResult(final String result , final String additionalInfo)
    {
        EventBusRegistry.post(new CategoriesResultEvent(result, additionalInfo));
    }



}
