/*
 * Turns one allergen record from JSON into an object with its text fields, an icon resource chosen
 * from the id, and a selection flag that the JSON never sets and that only setSelected changes.
 */
package app.recipe;

import at.evterel.dampfguide.R;

import org.json.JSONObject;

public class Allergen {

    private String      id            = "";
    private String      name          = "";
    private String      shortName     = "";
    private String      description   = "";
    private String      image         = "";
    private int         iconResId     = 0;
    /**
     * Starts false on every new instance, including one built from null JSON.
     */
    private boolean     selected      = false;

    public Allergen(JSONObject json) {
        // With null JSON every field keeps its default: empty strings, icon 0 and not selected.
        if (json == null) {
            return;
        }
        id          = json.optString("id", "");
        name        = json.optString("name", "");
        // The short name comes from the JSON key "short", not "short_name".
        shortName   = json.optString("short", "");
        description = json.optString("description", "");
        image       = json.optString("image", "");
        // drawable resource for the allergen id
        switch (id) {
            case "4" : iconResId = R.mipmap.ic_allergen_4; break;
            case "5" : iconResId = R.mipmap.ic_allergen_5; break;
            case "6" : iconResId = R.mipmap.ic_allergen_6; break;
            case "7" : iconResId = R.mipmap.ic_allergen_7; break;
            case "8" : iconResId = R.mipmap.ic_allergen_8; break;
            case "9" : iconResId = R.mipmap.ic_allergen_9; break;
            case "10" : iconResId = R.mipmap.ic_allergen_10; break;
            case "11" : iconResId = R.mipmap.ic_allergen_11; break;
            case "12" : iconResId = R.mipmap.ic_allergen_12; break;
            case "13" : iconResId = R.mipmap.ic_allergen_13; break;
            case "14" : iconResId = R.mipmap.ic_allergen_14; break;
            case "15" : iconResId = R.mipmap.ic_allergen_15; break;
            case "16" : iconResId = R.mipmap.ic_allergen_16; break;
            case "17" : iconResId = R.mipmap.ic_allergen_17; break;
            // Any id outside "4" to "17", including an empty id, leaves iconResId at 0, so
            // getIconResId returns 0 when no icon matches.
            default: break;
        }
    }

    public String getId() {
        return (id);
    }
    public String getImage() {
        return (image);
    }

    public int getIconResId() {
        return (iconResId);
    }
    public String getName() {  return (name);  }
    public boolean isSelected() {
        return (selected);
    }
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
