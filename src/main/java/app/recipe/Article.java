/*
 * Builds one article from JSON: text fields, an ordered media list, a lead image and a creation
 * date. The media list is built from the media entries; the top-level image is put in front of it
 * or, when absent, taken from the first entry. The creation date is then compared with the
 * session's last badge check to set scheduled, so SessionManager must be ready before an Article
 * is built.
 */
package app.recipe;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import app.session.SessionManager;
import app.ui2.MiscUtils;
import app.util.DateFormatter;
import util.Logger;

public class Article {
    public Article(JSONObject json) {
        super();
        this.title="";
        this.subHeadline="";
        this.description="";
        this.image="";
        this.index=0;
        this.media=new ArrayList();
        this.createdAt=null;
        this.scheduled=false;
        if(json == null) {
            return;
        }
        this.title=json.optString("title", "");
        this.subHeadline=json.optString("sub_headline", "");
        // The literal text "null" counts as no sub-headline.
        if("null".equals(this.subHeadline)) {
            this.subHeadline="";
        }
        this.description=json.optString("description", "");
        this.image=json.optString("image", "");
        JSONArray array = json.optJSONArray("media");
        if(array != null) {
            int count = array.length();
            for(int i = 0; i < count; ++i) {
                MediaEntry entry = new MediaEntry(array.optJSONObject(i));
                // A video entry with an image also gets a separate image-only entry
                if(!TextUtils.isEmpty(entry.getImage()) && !entry.isImageOnly()) {
                    this.media.add(new MediaEntry(entry.getImage()));
                }
                this.media.add(entry);
            }
        }
        // Example: image "" with media [video entry with image X] gives media [image-only X,
        // video] and image X. A non-empty image Y instead gives [Y, image-only X, video].
        if(TextUtils.isEmpty(this.image) || "null".equals(this.image)) {
            if(this.media.size() > 0) {
                this.image = ((MediaEntry)this.media.get(0)).getImage();
            }
        }
        else {
            this.media.add(0, new MediaEntry(this.image));
        }
        // The fallback has twelve digits, so it is used as milliseconds and not multiplied.
        long createdMillis = json.optLong("created_at", 946681200000L);
        // A 10-digit timestamp is in seconds
        if(MiscUtils.digitCount(createdMillis) == 10) {
            // For example, 1700000000 seconds becomes 1700000000000 milliseconds.
            createdMillis *= 1000L;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(createdMillis);
        Logger.d("created_at: " + calendar.getTime());
        this.createdAt = calendar.getTime();
        // The stored last-check string must match yyyy-MM-dd HH:mm:ss for DateFormatter.parseDate.
        Date referenceDate = DateFormatter.parseDate(SessionManager.getInstance().getLastBadgeCheck(), "yyyy-MM-dd HH:mm:ss");
        // Scheduled is true only when the article was created strictly after the reference time;
        // equal times count as not scheduled.
        this.scheduled = this.createdAt.getTime() > referenceDate.getTime();
    }

    public String getImage() {
        return this.image;
    }

    public int getIndex() {
        return this.index;
    }

    public ArrayList getMedia() {
        return this.media;
    }

    public String getDescription() {
        return this.description;
    }

    public String getSubHeadline() {
        return this.subHeadline;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isScheduled() {
        return this.scheduled;
    }

    public void setScheduled(boolean scheduled) {
        this.scheduled = scheduled;
    }

    Date createdAt;
    private String description;
    private String image;
    private int index;
    private ArrayList media;
    private boolean scheduled;
    private String subHeadline;
    private String title;
}
