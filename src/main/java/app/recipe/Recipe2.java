/*
 * Parses a full recipe from JSON in one constructor pass. It reads text fields with the literal
 * "null" cleared, localized durations, a two-decimal rating, video and thumbnail data, flags, and
 * lists of categories, steps, preparations, nutrients, allergens, dishes and products. The amount
 * is parsed once into a portion count that is handed to each Recipe and IngredientGroup2 it
 * builds. Nested lists are parsed inside one try block, so a failure there stops the remaining
 * lists but keeps fields already set. The raw JSON is kept for getJson, and a few setters replace
 * amount, dishes, note and cookbook state afterwards.
 */
package app.recipe;

import at.evterel.dampfguide.R;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import app.session.IndicatorHelper;
import app.session.SessionManager;

public class Recipe2 {

    /**
     * Stays null when the constructor gets null JSON, so getJson then returns null.
     */
    private JSONObject  json                = null;
    private String      id                  = "";
    private String      name                = "";
    private String      subHeadline         = "";
    private String      description         = "";
    private String      tags                = ""   ;
    private String      image               = "";
    private int         cookingTime         = 0;
    private String      displayCookingTime  = "";
    private int         steamCookingTime        = 0;
    private String      displaySteamCookingTime = "";
    private String      difficulty          = "";
    private String      calories            = "";
    private String      averageRating       = "";
    private String      amount              = "";
    private  String     unit                = "";

    private String      info                = "";
    /**
     * Raw list of Category2 objects built from the same categories array that fills categoryIds.
     */
    private ArrayList   categories          = new ArrayList(); //  <Category2>
    private String      cookingLevel        = "";   // '1', '2', '3'
    private ArrayList   categoryIds         = new ArrayList(); //  <String>
    private String      thumbnail           = "";
    private String      videoUrl            = "";
    /**
     * True only when video_url is present; a URL taken from video_path does not set it.
     */
    private boolean     hasVideo            = false;
    private String      tips                = "";
    private ArrayList   briefInstructions   = new ArrayList(); //  <RecipeStep>
    private ArrayList   preparations        = new ArrayList(); //  <Recipe>
    private ArrayList   nutrients           = new ArrayList(); //  <IngredientSummary>
    private ArrayList   allergens           = new ArrayList(); //  <Allergen>
    private ArrayList   dishes              = new ArrayList(); //  <IngredientGroup2>
    private ArrayList   products            = new ArrayList(); //  <Product>
    private String      note                = "";
    private ArrayList   noteImages          = new ArrayList(); //  <MediaItem>
    private String      preparationDay      = "";
    private boolean     inCookbook          = false;
    private boolean     rated               = false;
    private boolean     free                = false;

    public Recipe2(JSONObject json) {
        if (json == null) {
            return;
        }
        this.json   = json;

        id          = json.optString("id", "");
        name        = json.optString("name", "");
        // The literal text "null" is cleared here and for the other text fields below.
        if ("null".equals(name))            name        = "";
        subHeadline = json.optString("sub_headline", "");
        if ("null".equals(subHeadline))     subHeadline = "";
        description = json.optString("description", "");
        if ("null".equals(description))     description = "";
        tags        = json.optString("tags", "");
        if ("null".equals(tags))            tags        = "";

        image               = json.optString("image", "");
        cookingTime         = json.optInt("cooking_time", 0);
        displayCookingTime  = json.optString("display_cooking_time", "");
        if ("null".equals(displayCookingTime))   displayCookingTime = "";
        // Built from cookingTime only when no display text is given. For example, 90 minutes gives
        // 1 hour 30 minutes via time_hours_minutes, 60 gives time_hours with 1, and 45 uses
        // time_minutes.
        if (TextUtils.isEmpty(displayCookingTime)) {
            if (cookingTime < 60) {
                displayCookingTime  = IndicatorHelper.getInstance().getContext().getString(R.string.time_minutes, String.valueOf(cookingTime));
            }
            else {
                int hours           = cookingTime / 60;
                int minutes         = cookingTime % 60;
                displayCookingTime  = (minutes == 0 ) ? IndicatorHelper.getInstance().getContext().getString(R.string.time_hours, String.valueOf(hours)) : IndicatorHelper.getInstance().getContext().getString(R.string.time_hours_minutes, String.valueOf(hours), String.valueOf(minutes));
            }
        }
        steamCookingTime         = json.optInt("steamcooking_time", 0);
        displaySteamCookingTime  = json.optString("display_steamcooking_time", "");
        if ("null".equals(displaySteamCookingTime))   displaySteamCookingTime = "";
        // Same rule for the steam cooking time, using steamcooking_time in minutes.
        if (TextUtils.isEmpty(displaySteamCookingTime)) {
            if (steamCookingTime < 60) {
                displaySteamCookingTime  = IndicatorHelper.getInstance().getContext().getString(R.string.time_minutes, String.valueOf(steamCookingTime));
            }
            else {
                int hours           = steamCookingTime / 60;
                int minutes         = steamCookingTime % 60;
                displaySteamCookingTime  = (minutes == 0 ) ? IndicatorHelper.getInstance().getContext().getString(R.string.time_hours, String.valueOf(hours)) : IndicatorHelper.getInstance().getContext().getString(R.string.time_hours_minutes, String.valueOf(hours), String.valueOf(minutes));
            }
        }

        difficulty          = json.optString("difficulty", "");
        calories            = json.optString("calories", "0");
        // Missing or "null" calories become "0".
        if ("null".equals(calories))        calories = "0";
        averageRating       = json.optString("average_recipe_rating", "0.0");
        if ("null".equals(averageRating))   averageRating = "0";
        // Formatted with Locale.ENGLISH so the decimal separator is always a dot; e.g. "4.5"
        // becomes "4.50" and the "null" case "0" becomes "0.00".
        if (!TextUtils.isEmpty(averageRating)) {
            averageRating   = String.format(Locale.ENGLISH,"%.2f", Float.valueOf(averageRating));
        }
        amount      = json.optString("amount", "1");
        // Amount defaults to "1" when missing. portions starts at 1 and stays 1 when amount is not
        // an integer, e.g. "2.5"; amount itself keeps the raw text.
        int portions= 1;
        try {
            portions    = Integer.valueOf(amount);
        }
        catch(NumberFormatException nfe) {
            nfe.printStackTrace();
        }

        unit        = json.optString("unit", "");
        info        = json.optString("info", "");

        // The first pass over categories keeps only each id; the same array is read again below to
        // build Category2 objects.
        JSONArray   jArray          = json.optJSONArray("categories");
        if (jArray != null) {
            int numberOfCategories  = jArray.length();
            JSONObject jObject          = null;
            for (int i = 0; i < numberOfCategories; i++) {
                jObject     = jArray.optJSONObject(i);
                categoryIds.add(jObject.optString("id", ""));
            }
        }

        videoUrl            = json.optString("video_url", "");
        if ("null".equals(videoUrl)) {
            videoUrl            = "";
        }
        hasVideo            = !TextUtils.isEmpty(videoUrl);
        // Without video_url, video_path becomes videoUrl, but hasVideo stays false, so no
        // thumbnail is derived from it.
        if (!hasVideo) {
            videoUrl            = json.optString("video_path", "");
        }
        if ("null".equals(videoUrl)) {
            videoUrl            = "";
        }

        thumbnail           = json.optString("thumbnail", "");
        // A thumbnail is derived only for a video_url video with no usable thumbnail. The video id
        // is the text after "watch?v=" or "youtu.be/", or else the whole URL, and it is put into
        // the fixed thumbnail path; e.g. "...watch?v=abc123" gives id "abc123".
        if (hasVideo && (TextUtils.isEmpty(thumbnail) || "null".equals(thumbnail))) {  // if video url available but no thumbnail
            int startIndex  = 0;
            String videoId  = videoUrl;
            if (videoUrl.contains("watch?v=")) {
                // The 8 here and the 9 below are the lengths of the matched markers, so the
                // substring starts right after them.
                startIndex  = videoUrl.indexOf("watch?v=") + 8;
                videoId     = videoUrl.substring(startIndex, videoUrl.length());
            }
            else if (videoUrl.contains("youtu.be/")) {
                startIndex  = videoUrl.indexOf("youtu.be/") + 9;
                videoId     = videoUrl.substring(startIndex, videoUrl.length());
            }
            thumbnail       = "https://img.youtube.com/vi/" + videoId + "/sddefault.jpg";
        }

        jArray              = json.optJSONArray("categories");
        if (jArray != null) {
            int numberOfCategories  = jArray.length();
            JSONObject jObject      = null;
            for (int i = 0; i < numberOfCategories; i++) {
                jObject             = jArray.optJSONObject(i);
                categories.add(new Category2(jObject));
            }
        }

        // Each flag is true only for the value "1"; optString turns a numeric 1 into "1", so that
        // also counts.
        inCookbook          = "1".equals(json.optString("is_in_cookbook", "0"));
        rated               = "1".equals(json.optString("is_rated", "0"));
        free                = "1".equals(json.optString("is_free", "0"));
        note                = json.optString("note", "");

        jArray              = json.optJSONArray("note_images");
        if (jArray != null) {
            int numberOfNoteImages  = jArray.length();
            for (int i = 0; i < numberOfNoteImages; i++) {
                noteImages.add(new MediaItem(jArray.optJSONObject(i)));
            }
        }

        // preparation_day is an object whose name is kept; a missing object leaves the empty
        // default.
        JSONObject  jObject         = json.optJSONObject("preparation_day");
        if (jObject != null) {
            preparationDay  = jObject.optString("name", "");
        }

        // Level from cookingTime in minutes: below 30 gives "1", 30 to 60 inclusive gives "2",
        // above 60 gives "3". For example, 45 gives "2" and 61 gives "3".
        cookingLevel            = "1";
        try {
            if (cookingTime < 30) {
                cookingLevel            = "1";
            }
            else {
                cookingLevel            = (cookingTime >= 30) && (cookingTime <= 60) ? "2" : "3";
            }
        }
        catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }

        tips        = json.optString("tips", "");
        if ("null".equals(tips))        tips        = "";

        // The lists below are filled in this order. If one element throws, that list and all later
        // lists stay as far as they got; for example, a failing allergen leaves dishes and
        // products empty.
        try {
            jArray  = json.optJSONArray("brief_instructions");
            if (jArray != null) {
                int numberOfBriefInstructions   = jArray.length();
                for (int i = 0; i < numberOfBriefInstructions; i++) {
                    briefInstructions.add(new RecipeStep(jArray.optJSONObject(i)));
                }
            }


            jArray              = json.optJSONArray("preparations");
            if (jArray != null) {
                int     numberOfPreparations    = jArray.length();
                for (int i = 0; i < numberOfPreparations; i++) {
                    // Each preparation gets the portion count parsed from amount.
                    preparations.add(new Recipe(jArray.optJSONObject(i), portions));
                }
            }


            jArray              = json.optJSONArray("nutrients");
            if (jArray != null) {
                int numberOfNutrients   = jArray.length();
                for (int i = 0; i < numberOfNutrients; i++) {
                    nutrients.add(new IngredientSummary(jArray.optJSONObject(i)));
                }
            }


            jArray              = json.optJSONArray("allergens");
            if (jArray != null) {
                int     numberOfAllergens   = jArray.length();
                for (int i = 0; i < numberOfAllergens; i++) {
                    allergens.add(new Allergen(jArray.optJSONObject(i)));
                }
            }


            jArray              = json.optJSONArray("dishes");
            if (jArray != null) {
                int     numberOfDishes  = jArray.length();
                // An empty dishes array adds no group; the shape is decided by the first element
                // alone.
                if (numberOfDishes > 0) {
                    if (jArray.optJSONObject(0).has("amount")) {  // the whole array forms a single group
                        dishes.add(new IngredientGroup2(jArray, portions));
                    }
                    else {
                        // Otherwise each element is its own group object.
                        for (int i = 0; i < numberOfDishes; i++) {
                            dishes.add(new IngredientGroup2(jArray.optJSONObject(i), portions));
                        }
                    }
                }
            }


            jArray              = json.optJSONArray("products");
            if (jArray != null) {
                int     numberOfProducts    = jArray.length();
                for (int i = 0; i < numberOfProducts; i++) {
                    products.add(new Product(jArray.optJSONObject(i)));
                }
            }
        }
        catch (Exception e) {
            // Errors are only printed; the recipe is still created with whatever was parsed before
            // the failure.
            e.printStackTrace();
        }
    }


    public String getName() {
        return (name);
    }
    public String getUnit() {   return (unit);  }
    public String getThumbnail() {
        return (thumbnail);
    }
    public String getVideoUrl() {
        return (videoUrl);
    }
    public boolean isFree() {
        return (free);
    }
    public boolean isInCookbook() {
        return (inCookbook);
    }
    public boolean isRated() {
        return (rated);
    }
    public boolean isFavorite() {
        // Not stored on the recipe; asked of SessionManager on every call.
        return (SessionManager.getInstance().hasAccessToRecipe(this));
    }
    public boolean hasVideo() {
        return (hasVideo);
    }

    /**
     * Only replaces the amount text; portions already handed to preparations and dishes are not
     * recalculated.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * Replaces the list reference; getDishes then returns the caller's list.
     */
    public void setDishes(ArrayList dishes) {
        this.dishes = dishes;
    }

    public void setInCookbook(boolean inCookbook) {
        this.inCookbook = inCookbook;
    }

    public void setNoteImages(ArrayList noteImages) {
        this.noteImages = noteImages;
    }
    public void setNote(String note) {
        this.note   = note;
    }

    /**
     * Returns the internal list itself, so changes by the caller show up in this recipe; the same
     * holds for the other list getters.
     */
    public ArrayList<Product> getProducts() {
        return (products);
    }

    public ArrayList<Allergen> getAllergens() {
        return (allergens);
    }


    public  String  getAmount() {
        return (amount);
    }

    public String getCalories() {
        return (calories);
    }
    public ArrayList<String> getCategoryIds() {
        return (categoryIds);
    }

    public String getDifficulty() {
        return (difficulty);
    }
    public String getDisplaySteamCookingTime() {
        return (displaySteamCookingTime);
    }
    public String getDisplayCookingTime() {
        return (displayCookingTime);
    }
    public String getAverageRating() { return (averageRating); }
    public ArrayList getBriefInstructions() {
        return (briefInstructions);
    }
    public String   getId() {   return (id);    }
    public String getImage() {  return (image); }
    public String getInfo() {
        return (info);
    }
    public ArrayList getDishes() {
        return (dishes);
    }
    public JSONObject getJson() {
        return (json);
    }
    public String getDescription() {
        return (description);
    }
    public ArrayList getNoteImages() {
        return (noteImages);
    }
    public String getNote() {
        return (note);
    }
    public ArrayList getNutrients() {
        return (nutrients);
    }
    public String getPreparationDay() {
        return (preparationDay);
    }
    public ArrayList<Recipe> getPreparations() {
        return (preparations);
    }

    /**
     * One of "1", "2" or "3" after construction from non-null JSON; with null JSON it stays empty.
     */
    public String getCookingLevel() {
        return (cookingLevel);
    }

    public String getSubHeadline() {
        return ( subHeadline);
    }

    public String getTags() {
        return ( tags);
    }
    public int getCookingTime() {
        return (cookingTime);
    }

    public String getTips() {
        return (tips);
    }
}
