/*
 * Fetches the ratings of one recipe and reports the outcome through FetchCommentsRequest.
 * loadComments builds the request path from the recipe id and adds a bearer token when a session
 * is logged in. The reply is parsed on a new thread started by parseInBackground, and onResult
 * forwards a code. During parsing, any review marked as the user's own is also passed to the
 * cache's own-comment update.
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
import app.recipe.Review;
import events.FetchCommentsRequest;

/**
 * Loads the ratings of one recipe into RecipeCache and posts a FetchCommentsRequest.
 */
class RecipeCommentLoader extends ApiLoader{

    private ApiClient client = null;
    private String tag = MiscUtils.generateUuid();
    private ArrayList comments;
    public RecipeCommentLoader(AppApplication app)
    {
        super(app);
        comments = new ArrayList<Review>();
        url = "v1/recipes/";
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

    public void loadComments(String id)
    {
        HttpHeaders header = new HttpHeaders();
        header.add ("Accept", "application/json");
        // The token is sent only when logged in; otherwise the request carries just the Accept
        // header.
        if (SessionManager.getInstance().isLoggedIn()) {
            header.add ("Authorization", "Bearer " +SessionManager.getInstance().getToken());
        }
        RequestParams params = new RequestParams();
        // For id "42" the client gets the base "v1/recipes/" and the sub-path "42/ratings". The id
        // is used as given, with no encoding.
        String subPath=id+"/ratings";

        client.request(url, subPath, header, params, tag);
    }

    protected void parseResponse(String response){
        if (comments == null) {
            comments = new ArrayList<Review>();
        } else {
            comments.clear();
        }

        // The cache is reset to an empty list before parsing, so a failed load leaves no comments
        // rather than those of the previous recipe; this list is handed over only once filled.
        RecipeCache.getInstance().setComments(new ArrayList<Review>());

        try {
            Logger.d("parse recipe comment:"+response);

            if (response == null || response.equals ("[]") || response.equals ("{}")) {
                postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED", getString(ErrorMessages.getErrorResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
                return;
            }
            JSONObject json = new JSONObject(response);

            JSONArray array = json.optJSONArray ("data");
            // A reply without a "data" array is a server error. The cache keeps the empty list set
            // above.
            if ( array !=null)
            {
                int size = array.length();
                for (int i = 0; i < size; i++) {

                    Review tmp = new Review(array.optJSONObject(i));

                    // The own review reaches the cache through updateOwnComment as soon as it is
                    // parsed, before the full list is stored.
                    if (tmp.isMine()) //update cache entry if it is your comment
                    {
                        RecipeCache.getInstance().updateOwnComment(tmp);
                    }

                    this.comments.add(tmp);
                }
                //cache it
                RecipeCache.getInstance().setComments(comments);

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
     * All outcomes, including codes relayed by onResult, post one FetchCommentsRequest from the
     * calling thread.
     */
    protected void postResult(final String result , final String additionalInfo)
    {
        EventBusRegistry.post(new FetchCommentsRequest(result, additionalInfo));
    }

}
