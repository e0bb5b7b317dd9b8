/*
 * Parses one user review from JSON. It reads the author name and image from a nested user object,
 * plus the comment, star rating, creation time, an ownership flag and attached images.
 */
package app.recipe;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Review {

    private String      userName    = "";
    private String      userImage   = "";
    private String      comment     = "";
    private float       stars       = 0;
    private String      createdAt   = "";
    private boolean     mine        = false;
    private ArrayList   images      = new ArrayList();

    public Review(JSONObject json) {
        if (json == null) {
            return;
        }
        JSONObject  jObject = json.optJSONObject("user");
        // Without a user object both author fields stay empty.
        if (jObject != null) {
            userName    = jObject.optString("name", "");
            userImage   = jObject.optString("image", "");
        }
        comment     = json.optString("comment", "");
        // The literal text "null" becomes an empty comment.
        if ("null".equals(comment))        comment = "";
        // optDouble also accepts a numeric string, e.g. "4.5" gives 4.5; a missing or unparsable
        // value gives 0.
        stars       = (float) json.optDouble("stars", 0);
        createdAt   = json.optString("created_at", "");
        // True only when is_mine reads as "1".
        mine        = "1".equals(json.optString("is_mine", "0"));

        JSONArray   jArray      = json.optJSONArray("images");
        if (jArray != null) {
            int numberOfImages  = jArray.length() ;
            for (int i = 0; i < numberOfImages; i++) {
                // Each element becomes a MediaItem; a non-object element is passed as null.
                images.add(new MediaItem(jArray.optJSONObject(i)));
            }
        }
    }


    public String getCreatedAt() {
        return (createdAt);
    }
    public ArrayList<MediaItem> getImages() {
        return (images);
    }

    public String getComment() {
        return (comment);
    }

    public float getStars() {   return (stars);  }

    public String getUserImage() { return (userImage); }

    public String getUserName() {
        return (userName);
    }
    public boolean isMine() {
        return (mine);
    }
}
