/*
 * Fetches the list of video categories, parses it on a worker thread and stores it in RecipeCache.
 * fetch sends a GET tagged with requestTag and carries no Authorization header. ApiClient answers
 * through onSuccess or onError. Every outcome is posted through postResult, where code "0" means
 * success.
 */
package app.api;

import cache.RecipeCache;
import util.EventBusRegistry;
import app.events.ApiResultEvent;
import app.net.HttpHeaders;
import app.net.RequestParams;
import app.recipe.VideoCategory;
import app.session.ErrorMessages;
import app.ui2.MiscUtils;

import at.evterel.dampfguide.AppApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the video categories into RecipeCache and announces the outcome as a
 * ApiResultEvent; no login is needed.
 */
class VideoCategoryLoader extends ApiLoader {

    private ApiClient client = null;
    /**
     * Random per-instance tag, registered with ApiClient in the constructor and sent with every
     * GET.
     */
    private String requestTag = MiscUtils.generateUuid();

    /**
     * Reused between loads: each parse clears it and fills it again before handing it to the
     * cache.
     */
    private ArrayList<VideoCategory> categories = new ArrayList<VideoCategory>();

    public VideoCategoryLoader(AppApplication app) {
        super(app);

        // fetch the list of video categories
        path = "v1/video-categories";

        client = ApiClient.getInstance(app);
        client.register(requestTag, this);
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        // The client's error code and message are forwarded unchanged. The cache is not touched on
        // this path.
        postResult(errorCode, errorMessage);
    }

    @Override
    public void onSuccess(String apiResponse) {

        // Each response is parsed on its own thread. Concurrent parses would all use the same
        // categories field.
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

        // parameters
        RequestParams params = new RequestParams();

        // start the http call
        client.get(path, "", headers, params, requestTag);
    }

    protected void parseResponse(String response)
    {
        // An empty list is set in the cache before parsing, so any failure below leaves the
        // categories cache empty; this one is set once filled.
        if( categories == null )
            categories = new ArrayList<VideoCategory>();
        else
            categories.clear();

        RecipeCache.getInstance().setVideoCategories(new ArrayList<VideoCategory>());

        try {

            // A null body or an empty "[]" or "{}" counts as a failure and is reported with the
            // cache read/write code. The cache is left empty.
            if( (response == null) || response.equals("[]") || response.equals("{}") ) {
                postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED", resolveErrorMessage(ErrorMessages.getErrorResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
                return;
            }

            JSONObject root = new JSONObject(response);
            // optJSONArray returns null when "data" is missing or is not an array, which leads to
            // ERROR_SERVER.
            JSONArray data = root.optJSONArray("data");

            if( data != null ) {

                int n = data.length();
                for (int i = 0; i < n; ++i) {
                    // Entries that are not JSON objects reach VideoCategory as null, because
                    // optJSONObject returns null for them.
                    categories.add(new VideoCategory(data.optJSONObject(i)));
                }
                // set video category interims
                RecipeCache.getInstance().setVideoCategories(categories);
                // post video category results
                postResult("0", "");

            } else {
                postResult("ERROR_SERVER", resolveErrorMessage(ErrorMessages.getErrorResId("ERROR_SERVER")));
            }

        } catch(JSONException ex) {
            // Malformed JSON is reported with the cache read/write code. The cache keeps the empty
            // list set before parsing.
            ex.printStackTrace();
            postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED", resolveErrorMessage(ErrorMessages.getErrorResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
        }
    }

    protected void postResult(String errCode, String errMessage) {
        EventBusRegistry.post(new ApiResultEvent(errCode, errMessage));
    }
}
