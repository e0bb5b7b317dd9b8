package app.recipe2;

import app.recipe.Allergen;
import app.recipe.Category2;
import app.recipe.DifficultyLevel;
import app.recipe.SelectableOption;

import java.util.ArrayList;

/**
 * All four lists start empty. The setters store the given list itself, so a null argument makes
 * the getter return null. The calorie limit is set separately and does not follow any list size.
 */
public class RecipeCollection {
    private ArrayList categories;
    private ArrayList preparationTimes;
    private ArrayList allergens;
    private int maxCalories = 0;
    private ArrayList difficultyLevels = new ArrayList();

    public RecipeCollection() {
        this.categories = new ArrayList();
        this.allergens = new ArrayList();
        this.difficultyLevels = new ArrayList();
        this.preparationTimes = new ArrayList();
    }

    public ArrayList<Allergen> getAllergens() {
        return this.allergens;
    }

    public int getMaxCalories() {
        return this.maxCalories;
    }

    public ArrayList<Category2> getCategories() {
        return this.categories;
    }

    public ArrayList<DifficultyLevel> getDifficultyLevels() {
        return this.difficultyLevels;
    }

    public ArrayList<SelectableOption> getPreparationTimes() {
        return this.preparationTimes;
    }

    public void setAllergens(ArrayList allergens) {
        this.allergens = allergens;
    }

    public void setMaxCalories(int maxCalories) {
        this.maxCalories = maxCalories;
    }

    public void setCategories(ArrayList categories) {
        this.categories = categories;
    }

    public void setDifficultyLevels(ArrayList difficultyLevels) {
        this.difficultyLevels = difficultyLevels;
    }

    public void setPreparationTimes(ArrayList preparationTimes) {
        this.preparationTimes = preparationTimes;
    }
}
