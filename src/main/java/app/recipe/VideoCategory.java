/*
 * Parses a named video group; its videos array becomes Video objects in array order. The id is
 * stored but has no getter.
 */
package app.recipe;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoCategory {
    public VideoCategory(JSONObject json) {
        super();
        this.id="";
        this.name="";
        this.videos=new ArrayList();
        if(json == null) {
            return;
        }
        this.id=json.optString("id", "");
        this.name=json.optString("name", "");
        JSONArray array = json.optJSONArray("videos");
        if(array != null) {
            int count = array.length();
            for(int i = 0; i < count; ++i) {
                // A non-object element yields null from optJSONObject, and Video turns that into
                // an empty entry with hasVideo false.
                Video video = new Video(array.optJSONObject(i));
                this.videos.add(video);
            }
        }
    }

    public String getName() {
        return this.name;
    }

    public ArrayList getVideos() {
        return this.videos;
    }

    private String id;
    private String name;
    private ArrayList videos;
}
