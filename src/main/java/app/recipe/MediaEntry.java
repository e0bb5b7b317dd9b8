/*
 * One media item: either an image alone or a video with a thumbnail. The JSON constructor takes
 * video_url first and falls back to video_path, but only video_url sets hasVideo. When such a
 * video has no video_thumb, a YouTube thumbnail URL is built from its id.
 */
package app.recipe;

import android.text.TextUtils;

import org.json.JSONObject;

public class MediaEntry {
    /**
     * Used for image-only entries: videoUrl stays empty, so isImageOnly returns true.
     */
    public MediaEntry(String image) {
        super();
        this.id="";
        this.image="";
        this.videoUrl="";
        this.thumbnail="";
        this.hasVideo=false;
        this.image = image;
    }

    public String getImage() {
        return this.image;
    }

    public String getVideoUrl() {
        return this.videoUrl;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public boolean isImageOnly() {
        return TextUtils.isEmpty(this.videoUrl) || "null".equals(this.videoUrl);
    }

    public boolean hasVideo() {
        return this.hasVideo;
    }

    public MediaEntry(JSONObject json) {
        super();
        this.id="";
        this.image="";
        this.videoUrl="";
        this.thumbnail="";
        this.hasVideo=false;
        if(json == null) {
            return;
        }
        this.id=json.optString("id", "");
        this.image=json.optString("image", "");
        this.videoUrl=json.optString("video_url", "");
        if("null".equals(this.videoUrl)) {
            this.videoUrl="";
        }
        this.hasVideo = !TextUtils.isEmpty(this.videoUrl);
        if(!this.hasVideo) {
            // A video_path found here still leaves hasVideo false, so no thumbnail is generated
            // for it.
            this.videoUrl=json.optString("video_path", "");
        }
        if("null".equals(this.videoUrl)) {
            this.videoUrl="";
        }
        this.thumbnail=json.optString("video_thumb", "");
        if(this.hasVideo && (TextUtils.isEmpty(this.thumbnail) || "null".equals(this.thumbnail))) {
            // Build a YouTube thumbnail URL from the video id
            String s = this.videoUrl;
            // 8 and 9 are the lengths of the two markers. Example: watch?v=abc123 yields abc123
            // and the thumbnail .../vi/abc123/sddefault.jpg. A trailing query such as &t=5 stays
            // in the id, and a URL with neither marker is used whole.
            if(s.contains("watch?v=")) {
                s = this.videoUrl.substring(this.videoUrl.indexOf("watch?v=") + 8, this.videoUrl.length());
            }
            else if(s.contains("youtu.be/")) {
                s = this.videoUrl.substring(this.videoUrl.indexOf("youtu.be/") + 9, this.videoUrl.length());
            }
            this.thumbnail = "https://img.youtube.com/vi/" + s + "/sddefault.jpg";
        }
    }

    private String id;
    private String image;
    private String thumbnail;
    private boolean hasVideo;
    private String videoUrl;
}
