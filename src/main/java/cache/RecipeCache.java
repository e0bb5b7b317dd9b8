/*
 * Singleton store that loaders fill through setters and screens read through getters. Setters keep
 * the list they are given rather than copying it, so a caller's later changes show through every
 * getter. Recipe details are kept in a map by id, while the meta body is parsed once, on
 * setRecipeFilter, into the filter lists. Only creation of the instance is synchronized; reads and
 * writes of the stored fields are not.
 */
package cache;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.recipe.Allergen;
import app.recipe.Article2;
import app.recipe.CalorieRange;
import app.recipe.Category;
import app.recipe.Category2;
import app.recipe.CookingProgram;
import app.recipe.DifficultyLevel;
import app.recipe.FaqCategory;
import app.recipe.Recipe2;
import app.recipe.Recipe3;
import app.recipe.RecipeTitle;
import app.recipe.Review;
import app.recipe.SelectableOption;
import app.recipe.VideoCategory;

import at.evterel.dampfguide.AppApplication;

/**
 * Process-wide in-memory cache of what the loaders fetched; nothing is persisted. Several getters
 * name the same list, as the screens call them: getRecipes, getFavorites and getPurchasableRecipes
 * give the quick list (v1/recipes/quicklist), getGroups and getAllergenList the allergen list
 * (v1/allergens), getMyRecipes the cookbook (v1/users/recipes/cookbook).
 */
public class RecipeCache {

    /**
     * Created on the first getInstance call and kept for the whole process.
     */
    private static RecipeCache instance = null;

    private AppApplication app = null;

    /**
     * Keyed by recipe id; adding a recipe whose id is already present replaces the old one.
     */
    private HashMap<String, Recipe2> recipes = new HashMap<>();
    private ArrayList<Recipe3> quickListRecipes = new ArrayList<>();
    private ArrayList<Recipe2> cookbookRecipes = new ArrayList<>();
    private ArrayList<Category> allergenList = new ArrayList<>();
    private ArrayList<Article2> news = new ArrayList<>();
    private ArrayList<CookingProgram> programs = new ArrayList<>();
    private ArrayList<RecipeTitle> steamingFunctions = new ArrayList<>();
    private ArrayList<FaqCategory> faqCategories = new ArrayList<>();
    private ArrayList<VideoCategory> videoCategories = new ArrayList<>();
    private ArrayList<Review> comments = new ArrayList<>();
    /**
     * Null until updateOwnComment stores one, and null again after clear.
     */
    private Review myReview = null;

    // v1/recipes/meta: the body as received, and what the filter screen reads from it
    private String recipeFilter = "";
    private ArrayList<Category2> categories = new ArrayList<>();
    private ArrayList<Allergen> allergens = new ArrayList<>();
    /**
     * Built from null so a range exists before the meta body is loaded.
     */
    private CalorieRange sliderRange = new CalorieRange(null);
    private ArrayList<DifficultyLevel> difficultyLevels = new ArrayList<>();
    private ArrayList<SelectableOption> selectableOptions = new ArrayList<>();

    private RecipeCache() {
    }

    public static RecipeCache getInstance() {
        if (instance == null) {
            synchronized (RecipeCache.class) {
                // Checked again inside the lock so two threads racing here create only one
                // instance.
                if (instance == null) {
                    instance = new RecipeCache();
                }
            }
        }
        return instance;
    }

    public void init(AppApplication app) {
        this.app = app;
    }

    /**
     * Drops what belongs to the signed-in user: the fetched recipe details, the cookbook and the
     * ratings. The lists of the catalogue stay.
     */
    public void clear() {
        // The map is emptied in place, but the cookbook and comments get new lists, so a screen
        // still holding an old list keeps showing its entries.
        recipes.clear();
        cookbookRecipes = new ArrayList<>();
        comments = new ArrayList<>();
        myReview = null;
    }

    public void addRecipe(Recipe2 recipe) {
        recipes.put(recipe.getId(), recipe);
    }

    /**
     * Null when the recipe has not been fetched since the last clear or remove.
     */
    public Recipe2 getRecipe(String id) {
        return recipes.get(id);
    }

    public void remove(String id) {
        recipes.remove(id);
    }

    public void setQuickListRecipes(ArrayList<Recipe3> list) {
        // Stores the caller's list itself; setRecipes does the same.
        quickListRecipes = list;
    }

    public void setRecipes(ArrayList<Recipe3> list) {
        quickListRecipes = list;
    }

    public ArrayList<Recipe3> getRecipes() {
        return quickListRecipes;
    }

    public ArrayList<Recipe3> getFavorites() {
        return quickListRecipes;
    }

    public ArrayList<Recipe3> getPurchasableRecipes() {
        return quickListRecipes;
    }

    public void setCookbookRecipes(ArrayList<Recipe2> list) {
        // Replaces the list wholesale; entries are not merged.
        cookbookRecipes = list;
    }

    public ArrayList<Recipe2> getMyRecipes() {
        return cookbookRecipes;
    }

    public void setAllergens(ArrayList<Category> list) {
        allergenList = list;
    }

    public ArrayList<Category> getGroups() {
        return allergenList;
    }

    public ArrayList<Category> getAllergenList() {
        return allergenList;
    }

    public void setNews(ArrayList<Article2> list) {
        news = list;
    }

    public ArrayList<Article2> getNewsList() {
        return news;
    }

    public void setSteamCookingCategories(ArrayList<CookingProgram> list) {
        programs = list;
    }

    public ArrayList<CookingProgram> getPrograms() {
        return programs;
    }

    public void setSteamingFunctions(ArrayList<RecipeTitle> list) {
        steamingFunctions = list;
    }

    public ArrayList<RecipeTitle> getRecipeTitles() {
        return steamingFunctions;
    }

    public void setFaqCategories(ArrayList<FaqCategory> list) {
        faqCategories = list;
    }

    public ArrayList<FaqCategory> getFaqCategories() {
        return faqCategories;
    }

    public void setVideoCategories(ArrayList<VideoCategory> list) {
        videoCategories = list;
    }

    public ArrayList<VideoCategory> getVideoCategories() {
        return videoCategories;
    }

    public void setComments(ArrayList<Review> list) {
        comments = list;
    }

    public ArrayList<Review> getComments() {
        return comments;
    }

    public void updateOwnComment(Review review) {
        // Replaces only myReview and leaves the comments list unchanged.
        myReview = review;
    }

    public Review getMyReview() {
        return myReview;
    }

    /**
     * Keeps the v1/recipes/meta body and reads the filter lists from its "data" object:
     * "categories" [Category2], "allergens" [Allergen], "calories" {min_calories, max_calories},
     * "difficulty" and "options" [{key, title}]. An empty or unreadable body empties them.
     */
    public void setRecipeFilter(String body) {
        // The raw body is kept even when it cannot be parsed, so getRecipeFilter can return text
        // that filled no lists.
        recipeFilter = body;
        // Every list is reset first, so an empty or unreadable body never leaves the previous
        // meta's values behind.
        categories = new ArrayList<>();
        allergens = new ArrayList<>();
        sliderRange = new CalorieRange(null);
        difficultyLevels = new ArrayList<>();
        selectableOptions = new ArrayList<>();
        if (TextUtils.isEmpty(body)) {
            return;
        }
        try {
            // Only this constructor throws JSONException; the reads below use opt methods, which
            // return null or a default for missing keys.
            JSONObject data = new JSONObject(body).optJSONObject("data");
            if (data == null) {
                return;
            }
            JSONArray array = data.optJSONArray("categories");
            // The null check in the loop condition lets a missing array leave its list empty.
            for (int i = 0; array != null && i < array.length(); i++) {
                categories.add(new Category2(array.optJSONObject(i)));
            }
            array = data.optJSONArray("allergens");
            for (int i = 0; array != null && i < array.length(); i++) {
                allergens.add(new Allergen(array.optJSONObject(i)));
            }
            // A missing "calories" object passes null, giving the same range as the reset above.
            sliderRange = new CalorieRange(data.optJSONObject("calories"));
            array = data.optJSONArray("difficulty");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // A missing key or title becomes an empty string.
                difficultyLevels.add(new DifficultyLevel(item.optString("key", ""), item.optString("title", "")));
            }
            array = data.optJSONArray("options");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                selectableOptions.add(new SelectableOption(item.optString("key", ""), item.optString("title", "")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The meta body last stored; "" until it has been loaded.
     */
    public String getRecipeFilter() {
        return recipeFilter;
    }

    public ArrayList<Category2> getCategories() {
        return categories;
    }

    public ArrayList<Allergen> getAllergens() {
        return allergens;
    }

    public CalorieRange getSliderRange() {
        return sliderRange;
    }

    public ArrayList<DifficultyLevel> getDifficultyLevels() {
        return difficultyLevels;
    }

    public ArrayList<SelectableOption> getSelectableOptions() {
        return selectableOptions;
    }
}
