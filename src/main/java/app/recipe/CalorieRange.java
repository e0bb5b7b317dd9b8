/*
 * Holds a calorie range read from JSON plus a selected value; getMinimum and getTotal return the
 * same values as getMinCalories and getMaxCalories, and setValue writes the same field as
 * setSelectedCalories.
 */
package app.recipe;

import org.json.JSONObject;

public class CalorieRange {

    private int minCalories     = 0;
    private int maxCalories     = 10000;
    private int selectedCalories= 10000;


    public CalorieRange(JSONObject json) {
        if (json == null) {
            return;
        }
        minCalories     = json.optInt("min_calories", 0);
        maxCalories     = json.optInt("max_calories", 10000);
        // The selection starts at the upper bound; with null JSON the range stays 0 to 10000 and
        // the selection 10000.
        selectedCalories= maxCalories;
    }

    public  int getMaxCalories() {
        return (maxCalories);
    }

    public int getMinCalories() {
        return (minCalories);
    }

    public void setSelectedCalories(int selectedCalories) {
        this.selectedCalories = selectedCalories;
    }

    public int getMinimum() {
        return (minCalories);
    }

    public int getTotal() {
        return (maxCalories);
    }

    public void setValue(int value) {
        this.selectedCalories = value;
    }
}
