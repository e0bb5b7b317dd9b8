/*
 * Holds one alternative recipe name as an id and a name read from JSON, with empty strings for
 * null JSON or missing keys.
 */
package app.recipe;

import org.json.JSONObject;

public class RecipeAlias {

    private String id           = "";
    private String name         = "";


    public RecipeAlias(JSONObject json) {
        if (json == null) {
            return;
        }
        id      = json.optString("id", "");
        name    = json.optString("name", "");
    }

    public String getId() {
        return (id);
    }
    public String getName() {
        return (name);
    }
}
