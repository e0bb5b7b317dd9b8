/*
 * Parses an article from JSON and builds one ordered media list from it. Each media entry that has
 * an image and is not image-only is preceded by a separate image entry. The article's main image
 * is either put at the front of the list or, when missing, taken from the first media item.
 */
package app.recipe;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Article2 {

    private String headline     = "";
    private String subHeadline  = "";
    private String description  = "";
    private String image        = "";
    /**
     * Raw list of MediaEntry objects, kept in the order the constructor builds.
     */
    private ArrayList media     = new ArrayList();  //  <MediaEntry>

    public Article2(JSONObject json) {
        if (json == null) {
            return;
        }
        headline    = json.optString("headline", "");
        subHeadline = json.optString("sub_headline", "");
        description = json.optString("description", "");
        image       = json.optString("image", "");

        JSONArray   jArray  = json.optJSONArray("media");
        if (jArray != null) {
            int numberOfEntries     = jArray.length();
            MediaEntry mediaEntry   = null;
            for (int i = 0; i < numberOfEntries; i++) {
                mediaEntry  = new MediaEntry(jArray.optJSONObject(i));
                if (!TextUtils.isEmpty(mediaEntry.getImage()) && !mediaEntry.isImageOnly()) {   // the entry's image is added as its own item before the entry
                    media.add(new MediaEntry(mediaEntry.getImage()));
                }
                media.add(mediaEntry);
            }
        }

        // The literal text "null" counts as empty here. Example: main image "a.jpg" and one media
        // entry with image "b.jpg" that is not image-only gives [a.jpg item, b.jpg item, entry].
        // With no main image the list is [b.jpg item, entry], and image becomes the image of that
        // first item.
        if (TextUtils.isEmpty(image) || "null".equals(image)) {  // if image is empty, take image of first media if available
            if (media.size() > 0) {
                image   = ((MediaEntry) media.get(0)).getImage();
            }
        }
        else {  // if main image is not empty, insert MediaEntry at first position
            media.add(0, new MediaEntry(image));
        }
    }

    public String getDescription() {
        return (description);
    }

    public String getHeadline() {
        return (headline);
    }

    public String getImage() {
        return (image);
    }

    public ArrayList getMedia() {
        return (media);
    }

    public String getSubHeadline() {
        return (subHeadline);
    }
}
