/*
 * Loads news articles from "v1/news" into RecipeCache as Article2 objects and posts a
 * NewsUpdateEvent. load sends only an Accept header. parseInBackground hands the reply to
 * parseResponse, and onResult forwards a code unchanged. A reply without a "data" array is not
 * treated as an error: the empty list is stored and "0" is posted.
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
import app.recipe.Article2;
import app.event.NewsUpdateEvent;

class NewsLoader extends ApiLoader{

    private ApiClient client = null;
    private String tag = MiscUtils.generateUuid();
    private ArrayList news;
    public NewsLoader(AppApplication app)
    {
        super(app);
        news = new ArrayList<Article2>();
        url = "v1/news";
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

        // Each call starts a new thread; each load has a loader, and a list, of its own.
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
        if (news == null) {
            news = new ArrayList<Article2>();
        } else {
            news.clear();
        }

        // Reset first, so a null, "[]" or "{}" response or invalid JSON leaves the cache empty. The
        // cache gets an empty list of its own, since readers must not see this one being filled.
        RecipeCache.getInstance().setNews(new ArrayList<Article2>());

        try {

            if (response == null || response.equals ("[]") || response.equals ("{}")) {
                postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED", getString(ErrorMessages.getErrorResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
                return;
            }
            JSONObject json = new JSONObject(response);

            JSONArray array = json.optJSONArray ("data");
            // Without a "data" array the loop is skipped, and the code below still stores the
            // empty list and reports "0".
            if ( array !=null)
            {
                int size = array.length();
                for (int i = 0; i < size; i++) {
                    // Each element becomes one Article2, in array order. An element that is not an
                    // object reaches the constructor as null through optJSONObject.
                    Article2 tmp = new Article2(array.optJSONObject(i));
                    this.news.add(tmp);
                }

            }

            // Only here does the cache receive this loader's own list, after filling has finished.
            RecipeCache.getInstance().setNews(news);
            postResult("0", "");

        } catch (JSONException e) {
            e.printStackTrace();
            // Invalid JSON, such as "abc", lands here and is reported as a cache read/write
            // failure. The reset above leaves the cache empty.
            postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED", getString(ErrorMessages.getErrorResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
        }
    }


    protected void postResult(final String result , final String additionalInfo)
    {
        EventBusRegistry.post(new NewsUpdateEvent(result, additionalInfo));
    }



}
