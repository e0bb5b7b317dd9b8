/*
 * Parses one preparation step's id and text from JSON; each is empty when the object or its key is
 * missing.
 */
package app.recipe;

import org.json.JSONObject;

public class PreparationStep {
    public PreparationStep(JSONObject json) {
        super();
        this.id="";
        this.text="";
        if(json == null) {
            return;
        }
        this.id=json.optString("id", "");
        this.text=json.optString("text", "");
    }

    public String getText() {
        return this.text;
    }

    private String id;
    private String text;
}
