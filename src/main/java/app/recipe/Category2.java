/*
 * Holds one category read from a JSON object, plus a selection flag the caller sets. A null object
 * or a missing key leaves that text field as an empty string.
 */
package app.recipe;

import org.json.JSONObject;

public class Category2 {

    private String id = "";
    private String name = "";
    private String image = "";

    /**
     * Not read from JSON; it starts false and changes only through setSelected.
     */
    private boolean selected = false;

    public Category2(JSONObject object) {
        if (object == null) {
            return;
        }

        id = object.optString("id", "");
        name = object.optString("name", "");
        image = object.optString("image", "");
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
