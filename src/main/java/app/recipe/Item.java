/*
 * Holds an item read from JSON whose display name prefers a name looked up in SessionManager by id
 * over the JSON's custom and plain names.
 */
package app.recipe;

import android.text.TextUtils;

import org.json.JSONObject;

import app.session.SessionManager;

public class Item {

    String  id              = "";
    private String  name    = "";
    private String  customName= "";
    private String  image   = "";

    private String  shortDescription= "";

    public Item(JSONObject json) {
        if (json == null) {
            return;
        }
        id                  = json.optString("id", "");
        name                = json.optString("name", "");
        customName          = json.optString("custom_name", "");
        image               = json.optString("image", "");
        shortDescription    = json.optString("short_description", "");
    }

    public String getShortDescription() {
        return ( shortDescription);
    }

    public String getId() {
        return (id);
    }

    public String getImage() {
        return (image);
    }

    /**
     * Order: a non-empty session name for this id wins, then a non-empty custom_name, then name.
     * For example, no session name and custom_name "X" gives "X".
     */
    public String getDisplayName() {
        String  name    = SessionManager.getInstance().getSteamingFeatureName(id);
        if (!TextUtils.isEmpty(name)) {  return (name); }
        if (!TextUtils.isEmpty(customName)) { return (customName); }
        return (this.name);
    }
}
