/*
 * Holds a media reference that is either a local Uri or an id and image URL read from JSON. The
 * side that is not used keeps its default of null or "".
 */
package app.recipe;

import android.net.Uri;

import org.json.JSONObject;

public class MediaItem {
    public MediaItem(Uri uri) {
        super();
        this.id="";
        this.image="";
        this.uri=null;
        // A null Uri leaves uri null, the same as the JSON constructor does.
        if(uri == null) {
            return;
        }
        this.uri = uri;
    }

    public String getId() {
        return this.id;
    }

    public Uri getUri() {
        return this.uri;
    }

    public String getImage() {
        return this.image;
    }

    public MediaItem(JSONObject json) {
        super();
        this.id="";
        this.image="";
        this.uri=null;
        if(json == null) {
            return;
        }
        this.id=json.optString("id", "");
        this.image=json.optString("image", "");
    }

    private String id;
    private String image;
    private Uri uri;
}
