/*
 * Parses a titled video entry; video_url is preferred over video_path, and only video_url sets
 * hasVideo. When hasVideo is true and the thumbnail key is empty or "null", a YouTube thumbnail
 * URL is built from the id after watch?v= or youtu.be/.
 */
package app.recipe;

import android.text.TextUtils;

import org.json.JSONObject;

public class Video {
    private boolean hasVideo;

    public Video(JSONObject json) {
        super();
        this.title="";
        this.thumbnail="";
        this.videoUrl="";
        this.hasVideo=false;
        if(json == null) {
            return;
        }
        this.title=json.optString("title", "");
        // Read before the video URL, so the check below can tell whether a thumbnail was supplied.
        this.thumbnail=json.optString("thumbnail", "");
        this.videoUrl=json.optString("video_url", "");
        if("null".equals(this.videoUrl)) {
            this.videoUrl="";
        }
        this.hasVideo = !TextUtils.isEmpty(this.videoUrl);
        // The path fallback never turns hasVideo on, so such a video keeps whatever thumbnail
        // value was read, including "null".
        if(!this.hasVideo) {
            this.videoUrl=json.optString("video_path", "");
        }
        if("null".equals(this.videoUrl)) {
            this.videoUrl="";
        }
        if(this.hasVideo && (TextUtils.isEmpty(this.thumbnail) || "null".equals(this.thumbnail))) {
            // Build a YouTube thumbnail URL from the video id
            String s = this.videoUrl;
            if(s.contains("watch?v=")) {
                s = this.videoUrl.substring(this.videoUrl.indexOf("watch?v=") + 8, this.videoUrl.length());
            }
            else if(s.contains("youtu.be/")) {
                s = this.videoUrl.substring(this.videoUrl.indexOf("youtu.be/") + 9, this.videoUrl.length());
            }
            this.thumbnail = "https://img.youtube.com/vi/" + s + "/sddefault.jpg";
        }
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public String getTitle() {
        return this.title;
    }

    public String getVideoUrl() {
        return this.videoUrl;
    }

    public boolean hasVideo() {
        return this.hasVideo;
    }

    private String thumbnail;
    private String title;
    private String videoUrl;
}
