package app.recipe;

import org.json.JSONObject;

/**
 * Allergen parsed from JSON. selected is a UI flag that does not come from JSON and starts false.
 */
public class Allergen {

    private String      id            = "";
    private String      name          = "";
    private String      shortName     = "";
    private String      description   = "";
    private String      image         = "";
    private int         iconResId     = 0;
    private boolean     selected      = false;

    public Allergen(JSONObject json) {
        if (json == null) {
            return;
        }
        id          = json.optString("id", "");
        name        = json.optString("name", "");
        shortName   = json.optString("short", "");
        description = json.optString("description", "");
        image       = json.optString("image", "");
        // drawable resource for the allergen id
        switch (id) {
            case "4" : iconResId = 2131623947; break;
            case "5" : iconResId = 2131623948; break;
            case "6" : iconResId = 2131623945; break;
            case "7" : iconResId = 2131623946; break;
            case "8" : iconResId = 2131623952; break;
            case "9" : iconResId = 2131623957; break;
            case "10" : iconResId = 2131623950; break;
            case "11" : iconResId = 2131623951; break;
            case "12" : iconResId = 2131623954; break;
            case "13" : iconResId = 2131623955; break;
            case "14" : iconResId = 2131623956; break;
            case "15" : iconResId = 2131623953; break;
            case "16" : iconResId = 2131623949; break;
            case "17" : iconResId = 2131623958; break;
            // Ids outside "4" to "17", an id like "04", and a null json all leave iconResId at 0.
            // Treat 0 as no icon.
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
    /**
     * Only this setter changes selected. Parsing never sets it.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
