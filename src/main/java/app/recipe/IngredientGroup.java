/*
 * Holds a titled group of Ingredient2 children for an expandable list, together with a JSON form.
 * One constructor builds the JSON from the given fields and each child's getJson(). The other
 * parses JSON, creates each child with the group amount as an integer, and moves children with
 * status "1" behind the rest. The expanded field is mutable UI state, separate from
 * isInitiallyExpanded.
 */
package app.recipe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IngredientGroup implements expandablemodel.ExpandableGroup {
    /**
     * The list is stored as given, so later changes by the caller show up in getChildren. Every
     * element must be an Ingredient2, or the cast in the loop throws.
     */
    public IngredientGroup(String id, String title, String amount, String unit, ArrayList ingredients) {
        super();
        this.json=null;
        this.id="";
        this.title="";
        this.amount="1";
        this.unit="";
        this.ingredients=new ArrayList();
        this.expanded=false;
        this.json = new JSONObject();
        this.id = id;
        this.title = title;
        this.amount = amount;
        this.unit = unit;
        this.ingredients = ingredients;
        // If a put throws, the exception is only printed and the JSON keeps whatever was written
        // before it.
        try {
            this.json.put("id", id);
            this.json.put("title", title);
            this.json.put("amount", amount);
            this.json.put("unit", unit);
            JSONArray array = new JSONArray();
            for(Object item: ingredients) {
                array.put(((Ingredient2)item).getJson());
            }
            this.json.put("ingredient", array);
        }
        catch(JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List getChildren() {
        return this.ingredients;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }

    public String getAmount() {
        return this.amount;
    }

    public String getId() {
        return this.id;
    }

    public ArrayList<Ingredient2> getIngredients() {
        return this.ingredients;
    }

    public JSONObject getJson() {
        return this.json;
    }

    public String getTitle() {
        return this.title;
    }

    public String getUnit() {
        return this.unit;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public IngredientGroup(JSONObject json) {
        super();
        this.json=null;
        this.id="";
        this.title="";
        this.amount="1";
        this.unit="";
        this.ingredients=new ArrayList();
        this.expanded=false;
        if(json == null) {
            return;
        }
        this.json = json;
        this.id=json.optString("id", "");
        this.title=json.optString("title", "");
        // A missing amount key gives "", which replaces the "1" default set above.
        this.amount=json.optString("amount", "");
        this.unit=json.optString("unit", "");
        // Example: amount "4" gives 4; "", "2.5" or "two" fail to parse and fall back to 1.
        int groupAmount = 1;
        try {
            groupAmount = Integer.valueOf(this.amount);
        }
        catch(NumberFormatException e) {
            e.printStackTrace();
        }
        JSONArray array = json.optJSONArray("ingredient");
        if(array != null) {
            int count = array.length();
            for(int i = 0; i < count; ++i) {
                // Each child receives its index in the JSON array, which can differ from its place
                // in the list after the reordering below.
                Ingredient2 ingredient = new Ingredient2(i, array.optJSONObject(i), groupAmount);
                this.ingredients.add(ingredient);
            }
        }
        // Entries with status "1" are moved to the end of the list
        ArrayList moved = new ArrayList();
        for(Object item: this.ingredients) {
            if("1".equals(((Ingredient2)item).getStatus())) {
                moved.add(item);
            }
        }
        if(moved.size() > 0) {
            // Example: [A(status 1), B, C(status 1)] becomes [B, A, C]; moved children keep their
            // relative order. removeAll matches elements by equals.
            this.ingredients.removeAll(moved);
            this.ingredients.addAll(moved);
        }
    }

    private boolean expanded;
    private String amount;
    private String id;
    private ArrayList ingredients;
    private JSONObject json;
    private String title;
    private String unit;
}
