/*
 * Asks "v1/badges" how many news items, recipes and steam-cooking entries are new since the last
 * check, stores the three counts in SessionManager and posts them in a BadgeEvent. load sends the
 * stored badges timestamp as "last_check", plus a bearer token when logged in. parseResponse runs
 * on a new thread started by parseInBackground, reads the counts and replaces the stored timestamp
 * with the current time, so the next load asks only for changes after this reply. onResult relays
 * a code through the same event.
 */
package app.api;

import at.evterel.dampfguide.AppApplication;

import org.json.JSONException;
import org.json.JSONObject;

import app.session.SessionManager;
import app.session.ErrorMessages;
import app.ui2.MiscUtils;
import app.util.DateFormatter;
import util.EventBusRegistry;
import util.Logger;
import app.net.HttpHeaders;
import app.net.RequestParams;
import events.BadgeEvent;

class BadgeLoader extends ApiLoader {

    private ApiClient client = null;
    private String tag = MiscUtils.generateUuid();
    /**
     * The three counts outlive a single load and go into every BadgeEvent. An error event
     * therefore carries the counts from the last successful parse, or 0 before any.
     */
    private int newsCount=0;
    private int recipesCount=0;
    private int steamCookingCount=0;

    public BadgeLoader(AppApplication app)
    {
        super(app);
        url = "v1/badges";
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
        String timestamp= SessionManager.getInstance().getBadgesTimestamp();
        // The timestamp about to be sent is also kept as the last badge check, before any reply
        // arrives.
        SessionManager.getInstance().setLastBadgeCheck(timestamp);
        params.put("last_check",timestamp);
        client.request(url, "", header, params, tag);
    }

    protected void parseResponse(String response){

        try {
            Logger.logValue("parse load badges response: ", response);


            if (response == null || response.equals ("[]") || response.equals ("{}")) {
                postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED", getString(ErrorMessages.getErrorResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
                return;
            }
            JSONObject json = new JSONObject(response);

            JSONObject obj = json.optJSONObject ("data");
            if (obj==null)
            {
                //parse error
                postResult("ERROR_SERVER", getString(ErrorMessages.getErrorResId("ERROR_SERVER")));
                return;
            }


            // A missing key counts as 0. The value under "steam-cooking" is the one stored as the
            // basics badge count.
            newsCount = obj.optInt("news",0);
            recipesCount = obj.optInt("recipes",0);
            steamCookingCount = obj.optInt("steam-cooking",0);
            // The new timestamp, formatted as "yyyy-MM-dd HH:mm:ss", is taken only once a "data"
            // object is present. On any error the old one stays, and the next load asks from the
            // same point again.
            String timestamp= DateFormatter.formatNow("yyyy-MM-dd HH:mm:ss");
            SessionManager.getInstance().setBadgesTimestamp(timestamp);

            SessionManager.getInstance().setBadgeNewsCount(newsCount);
            SessionManager.getInstance().setBadgeRecipesCount(recipesCount);
            SessionManager.getInstance().setBadgeBasicsCount(steamCookingCount);


            postResult("0", "");

        } catch (JSONException e) {
            e.printStackTrace();
            postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED", getString(ErrorMessages.getErrorResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
        }
    }


    protected void postResult(final String result , final String additionalInfo)
    {
        EventBusRegistry.post(new BadgeEvent(result, additionalInfo,newsCount,recipesCount,steamCookingCount));
    }
}
