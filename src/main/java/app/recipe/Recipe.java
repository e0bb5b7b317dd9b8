/*
 * Parses a full recipe from JSON: header fields, video and thumbnail, preparation steps,
 * ingredients, descriptive text, temperature, an optional steaming function and cooking steps.
 * Ingredients are divided by the given servings count and rewrite their JSON objects in place. The
 * temperature read here is passed to every cooking step. Lists start empty and stay empty when
 * their arrays are absent.
 */
package app.recipe;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Recipe {
    /**
     * True only when video_url held a usable URL; a URL taken from video_path leaves it false.
     */
    private boolean hasVideo;

    public Recipe(JSONObject json, int servings) {
        super();
        this.id="";
        this.title="";
        this.image="";
        this.videoUrl="";
        this.thumbnail="";
        this.hasVideo=false;
        this.description="";
        this.info="";
        // optString overwrites this below, so a recipe parsed without a temperature key ends up
        // with "" rather than "0"; "0" remains only for a null JSON.
        this.temperature="0";
        // Stays null when the JSON has no steaming_function object, so callers of
        // getSteamingFunction must allow for null.
        this.steamingFunction=null;
        this.cookingSteps=new ArrayList();
        this.preparationSteps=new ArrayList();
        this.ingredients=new ArrayList();
        if(json == null) {
            return;
        }
        this.id=json.optString("id", "");
        this.title=json.optString("title", "");
        this.image=json.optString("image", "");
        this.videoUrl=json.optString("video_url", "");
        if("null".equals(this.videoUrl)) {
            this.videoUrl="";
        }
        this.hasVideo = !TextUtils.isEmpty(this.videoUrl);
        if(!this.hasVideo) {
            this.videoUrl=json.optString("video_path", "");
        }
        if("null".equals(this.videoUrl)) {
            this.videoUrl="";
        }
        this.thumbnail=json.optString("thumbnail", "");
        if(this.hasVideo && (TextUtils.isEmpty(this.thumbnail) || "null".equals(this.thumbnail))) {
            // Build a YouTube thumbnail URL from the video id
            String s = this.videoUrl;
            if(s.contains("watch?v=")) {
                s = this.videoUrl.substring(this.videoUrl.indexOf("watch?v=") + 8, this.videoUrl.length());
            }
            else if(s.contains("youtu.be/")) {
                s = this.videoUrl.substring(this.videoUrl.indexOf("youtu.be/") + 9, this.videoUrl.length());
            }
            this.thumbnail = "https://img.youtube.com/vi/" + s + "/sddefault.jpg";
        }
        JSONArray preparationArray = json.optJSONArray("preparation_steps");
        // Declared here but used only as the loop counter for cooking_steps below.
        int cookingIndex = 0;
        if(preparationArray != null) {
            int count = preparationArray.length();
            for(int i = 0; i < count; ++i) {
                PreparationStep step = new PreparationStep(preparationArray.optJSONObject(i));
                this.preparationSteps.add(step);
            }
        }
        JSONArray ingredientArray = json.optJSONArray("ingredients");
        if(ingredientArray != null) {
            int count = ingredientArray.length();
            for(int j = 0; j < count; ++j) {
                // Every Ingredient receives the same servings value. With servings above 1 the
                // ingredient objects inside json are modified, so parsing the same JSON twice
                // divides the amounts twice.
                Ingredient ingredient = new Ingredient(ingredientArray.optJSONObject(j), servings);
                this.ingredients.add(ingredient);
            }
        }
        this.description=json.optString("description", "");
        this.info=json.optString("info", "");
        // Must be read before the cooking steps loop, which passes it to each CookingMethod.
        this.temperature=json.optString("temperature", "");
        JSONObject steamingJson = json.optJSONObject("steaming_function");
        if(steamingJson != null) {
            this.steamingFunction = new Item(steamingJson);
        }
        JSONArray cookingArray = json.optJSONArray("cooking_steps");
        if(cookingArray != null) {
            // Steps keep array order; a non-object element reaches CookingMethod as null.
            for(int count = cookingArray.length(); cookingIndex < count; ++cookingIndex) {
                CookingMethod cookingStep = new CookingMethod(cookingArray.optJSONObject(cookingIndex), this.temperature);
                this.cookingSteps.add(cookingStep);
            }
        }
    }

    public String getDescription() {
        return this.description;
    }

    public String getId() {
        return this.id;
    }

    public String getImage() {
        return this.image;
    }

    public String getInfo() {
        return this.info;
    }

    public ArrayList getIngredients() {
        return this.ingredients;
    }

    public ArrayList getPreparationSteps() {
        return this.preparationSteps;
    }

    public ArrayList<CookingMethod> getCookingSteps() {
        return this.cookingSteps;
    }

    public Item getSteamingFunction() {
        return this.steamingFunction;
    }

    public String getTitle() {
        return this.title;
    }

    public String getVideoUrl() {
        return this.videoUrl;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public boolean hasVideo() {
        return this.hasVideo;
    }

    private ArrayList cookingSteps;
    private String description;
    private String id;
    private String image;
    private String info;
    private ArrayList ingredients;
    private ArrayList preparationSteps;
    private String temperature;
    private String thumbnail;
    private String title;
    private Item steamingFunction;
    private String videoUrl;
}
