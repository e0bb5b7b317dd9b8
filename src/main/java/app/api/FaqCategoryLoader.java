/*
 * Requests "v1/faq-categories" and builds one FaqCategory per element of the reply's "data" array.
 * load sends only an Accept header, with no token. parseInBackground passes the reply text to
 * parseResponse on a new thread, and onResult forwards a bare code. Each branch of parseResponse
 * ends by posting an event.
 */
package app.api;

import at.evterel.dampfguide.AppApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.session.ErrorMessages;
import app.ui2.MiscUtils;
import util.EventBusRegistry;
import cache.RecipeCache;
import app.net.HttpHeaders;
import app.net.RequestParams;
import app.recipe.FaqCategory;
import events.FetchFaqCategoriesRequest;

/**
 * Loads the FAQ categories into RecipeCache and reports the outcome as a FetchFaqCategoriesRequest,
 * with "0" meaning success.
 */
class FaqCategoryLoader extends ApiLoader{

    private ApiClient client = null;
    private String tag = MiscUtils.generateUuid();
    /**
     * Reused across loads: parseResponse clears it instead of allocating. After a success it is
     * this list object that is handed to RecipeCache.
     */
    private ArrayList faqCategories;
    public FaqCategoryLoader(AppApplication app)
    {
        super(app);
        faqCategories = new ArrayList<FaqCategory>();
        url = "v1/faq-categories";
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
        if (faqCategories == null) {
            faqCategories = new ArrayList<FaqCategory>();
        } else {
            faqCategories.clear();
        }

        // An empty list is published first, and this one only once filled. A null, "[]" or "{}"
        // response, a missing "data" array or unparsable JSON therefore leaves the cache empty.
        RecipeCache.getInstance().setFaqCategories(new ArrayList<FaqCategory>());

        try {

            // Null, "[]" and "{}" are treated as a failed read. The message text comes from the
            // inherited getString, using the resource id mapped to the code.
            if (response == null || response.equals ("[]") || response.equals ("{}")) {
                postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED", getString(ErrorMessages.getErrorResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
                return;
            }
            JSONObject json = new JSONObject(response);

            JSONArray array = json.optJSONArray ("data");
            // A body that parses but has no "data" array, such as {"error":"x"}, is reported as a
            // server error.
            if ( array !=null)
            {
                int size = array.length();
                for (int i = 0; i < size; i++) {
                    FaqCategory tmp = new FaqCategory(array.optJSONObject(i));
                    this.faqCategories.add(tmp);
                }
                RecipeCache.getInstance().setFaqCategories(faqCategories);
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
     * Wraps code and message in a FetchFaqCategoriesRequest, posted from the parsing thread or
     * from the caller of onResult.
     */
    protected void postResult(final String result , final String additionalInfo)
    {
        EventBusRegistry.post(new FetchFaqCategoriesRequest(result, additionalInfo));
    }
}
