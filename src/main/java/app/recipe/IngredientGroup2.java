/*
 * Builds a group of Ingredient2 items from JSON, either from a bare array, which leaves id and
 * name empty, or from an object with id, name and an "ingredients" array. Each item gets its index
 * and the people count.
 */
package app.recipe;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IngredientGroup2 {

    private String id = "";
    private String name = "";
    /**
     * Both constructors add only Ingredient2 objects, which getIngredients hands out as the same
     * live list.
     */
    private ArrayList ingredients = new ArrayList<Ingredient>();


    public IngredientGroup2(JSONArray array, int people) {
        if (array == null) {
            return;
        }
        int l = array.length();
        for (int j = 0; j < l; j++) {
            // optJSONObject returns null for an entry that is not an object, and that null is
            // passed on to Ingredient2.
            ingredients.add(new Ingredient2(j, array.optJSONObject(j), people));
        }
    }

    public IngredientGroup2(JSONObject object, int people) {
        if (object == null) {
            return;
        }

        id = object.optString("id", "");
        name = object.optString("name", "");
        // The literal text "null" counts as no name.
        if ("null".equals(name)) {
            name = "";
        }

        JSONArray array = object.optJSONArray("ingredients");
        // A missing or non-array "ingredients" value leaves the group empty.
        if (array != null) {
            int l = array.length();
            for (int j = 0; j < l; j++) {
                ingredients.add(new Ingredient2(j, array.optJSONObject(j), people));
            }
        }
    }


    public ArrayList<Ingredient2> getIngredients() {
        return ingredients;
    }

    public String getName() {
        return name;
    }
}
