/*
 * Wraps one recipe step's text from JSON, which is empty when the object is null or lacks "text".
 */
package app.recipe;

import org.json.JSONObject;

public class RecipeStep {

    private String text = "";
    public RecipeStep(JSONObject object) {
        if (object == null) {
            return;
        }

        text = object.optString("text", "");
    }

    public String getText() {
        return text;
    }
}
