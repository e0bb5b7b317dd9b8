/*
 * Reads one ingredient summary from JSON. getAmountWithUnit joins amount and unit with a space, so
 * amount "2" and unit "cups" give "2 cups", while an empty unit gives "2 ".
 */
package app.recipe;

import org.json.JSONObject;

public class IngredientSummary {
    private String text = "";
    private String amount = "";
    private String unit = "";
    public IngredientSummary(JSONObject object) {

        if (object == null) {
            return;
        }

        text = object.optString("text", "");
        amount = object.optString("amount", "");
        unit = object.optString("unit", "");
        if ("null".equals(unit)) {
            unit = "";
        }

    }

    public String getText() {
        return text;
    }

    public String getAmountWithUnit() {
        return amount + " " + unit;
    }
}
