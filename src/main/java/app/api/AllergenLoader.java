/*
 * Fetches the allergen list from "v1/allergens", turns each element of the reply's "data" array
 * into a Category, stores the list in RecipeCache and reports the outcome as a MessageEvent on the
 * event bus. load sends the request through the shared ApiClient under this loader's own tag.
 * parseInBackground parses the reply text on a new thread, while onResult relays a result code
 * unchanged. "0" means success, and every other code comes with message text resolved from
 * ErrorMessages.
 */
package app.api;

import at.evterel.dampfguide.AppApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cache.RecipeCache;
import app.event.MessageEvent;
import app.net.HttpHeaders;
import app.net.RequestParams;
import app.session.ErrorMessages;
import app.ui2.MiscUtils;
import util.EventBusRegistry;
import app.recipe.Category;

class AllergenLoader extends ApiLoader{

    private ApiClient client = null;
    /**
     * Random per-instance key, given both to addListener and to every request that load makes.
     */
    private String tag = MiscUtils.generateUuid();
    private ArrayList allergens;
    public AllergenLoader(AppApplication app)
    {
        super(app);
        allergens = new ArrayList<Category>();
        url = "v1/allergens";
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
        // Clears the list kept from an earlier parse instead of allocating a new one. The cache is
        // then pointed at this emptied list, so a null, "[]" or "{}" reply, a missing "data" array
        // or invalid JSON leaves no allergens cached.
        if (allergens == null) {
            allergens = new ArrayList<Category>();
        } else {
            allergens.clear();
        }

        RecipeCache.getInstance().setAllergens(allergens);

        try {

            // These three bodies count as a failed read and get the cache error code without being
            // parsed.
            if (response == null || response.equals ("[]") || response.equals ("{}")) {
                postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED", getString(ErrorMessages.getErrorResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
                return;
            }
            JSONObject json = new JSONObject(response);

            JSONArray array = json.optJSONArray ("data");
            if ( array !=null)
            {
                int size = array.length();
                for (int i = 0; i < size; i++) {
                    Category tmp = new Category(array.optJSONObject(i));
                    this.allergens.add(tmp);
                }
                RecipeCache.getInstance().setAllergens(allergens);
                postResult("0", "");
            }
            else {
                //parse error
                postResult("ERROR_SERVER", getString(ErrorMessages.getErrorResId("ERROR_SERVER")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED", getString(ErrorMessages.getErrorResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
        }
    }


    /**
     * Every outcome, including a code relayed by onResult, ends here as one MessageEvent, posted
     * from whichever thread made the call.
     */
    protected void postResult(final String result , final String additionalInfo)
    {
        EventBusRegistry.post(new MessageEvent(result, additionalInfo));
    }
}
