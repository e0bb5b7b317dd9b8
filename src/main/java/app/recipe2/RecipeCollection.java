package app.recipe2;

import app.recipe.Allergen;
import app.recipe.Category2;
import app.recipe.DifficultyLevel;
import app.recipe.SelectableOption;

import java.util.ArrayList;

/**
 * All four lists start empty. The setters store the given list itself, so a null argument makes
 * the getter return null. Count is set separately and does not follow any list size.
 */
public class RecipeCollection {
    private ArrayList ingredients;
    private ArrayList notes;
    private ArrayList steps;
    private int count = 0;
    private ArrayList tools = new ArrayList();

    public RecipeCollection() {
        this.ingredients = new ArrayList();
        this.steps = new ArrayList();
        this.ingredients = new ArrayList();
        this.steps = new ArrayList();
        this.tools = new ArrayList();
        this.notes = new ArrayList();
    }

    public ArrayList<Allergen> getSteps() {
        return this.steps;
    }

    public int getCount() {
        return this.count;
    }

    public ArrayList<Category2> getIngredients() {
        return this.ingredients;
    }

    public ArrayList<DifficultyLevel> getTools() {
        return this.tools;
    }

    public ArrayList<SelectableOption> getNotes() {
        return this.notes;
    }

    public void setSteps(ArrayList items) {
        this.steps = items;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setIngredients(ArrayList ingredients) {
        this.ingredients = ingredients;
    }

    public void setTools(ArrayList tools) {
        this.tools = tools;
    }

    public void setNotes(ArrayList notes) {
        this.notes = notes;
    }
}
