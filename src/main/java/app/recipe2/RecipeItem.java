/*
 * A list entry for ParentItem that stores display strings for one recipe and a growing list of
 * cooking steps. The steps start empty and are added one at a time with addStep. getSteps returns
 * that same list, so changes made through it show in the item. The item never reports itself as a
 * favorite.
 */
package app.recipe2;

import app.list.ParentItem;

import java.util.ArrayList;
import java.util.List;

public class RecipeItem implements ParentItem {
    private String category;
    private String cookTime;

    private String id;
    private String note;
    private ArrayList<CookingStep> steps;
    private String subtitle;
    private String temperature;
    private String title;

    public RecipeItem(String id, String cookingTime, String temperature, String title, String subtitle, String note, String category) {
        // All these defaults are overwritten by the arguments, including nulls. Only the step list
        // keeps its initial value.
        String str = "";
        this.id = str;
        this.cookTime = "0";
        this.temperature = "0";
        this.title = str;
        this.subtitle = str;
        this.note = str;
        this.category = str;
        this.steps = new ArrayList<>();
        this.id = id;
        this.cookTime = cookingTime;
        this.temperature = temperature;
        this.title = title;
        this.subtitle = subtitle;
        this.note = note;
        this.category = category;
    }

    @Override
    public List<CookingStep> getSteps() {
        return this.steps;
    }

    @Override
    public boolean isFavorite() {
        // Fixed at false, whatever the item holds.
        return false;
    }

    public void addStep(CookingStep step) {
        this.steps.add(step);
    }

    public String getNote() {
        return this.note;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getCookTime() {
        return this.cookTime;
    }

    public String getTemperature() {
        return this.temperature;
    }
}
