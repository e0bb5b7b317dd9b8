/*
 * Turns a recipe JSON object, or an already parsed Recipe2, into display-ready fields: blanked
 * texts, a localized cooking-time label, a two-decimal rating string, boolean flags and a
 * cooking-time level. Both constructors follow the same steps. The cooking-time label needs the
 * context from IndicatorHelper whenever no label text is supplied. After construction the fields
 * are only read through getters, except isFavorite, which asks SessionManager on every call.
 * FilterableList matches search text against getName.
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

/**
 * Parsed view of one recipe that keeps the source JSON object. Text fields arriving as the literal
 * "null" are blanked, and calories fall back to "0".
 */
public class Recipe3 {

    /**
     * The source object, kept by reference and never written to by this class.
     */
    private JSONObject json = null;

    private String id = "";
    private String name = "";
    private String subHeadline = "";
    private String description = "";
    private String tags = "";
    private String image = "";
    /**
     * Minutes; both the label and cookingTimeLevel are derived from it.
     */
    private int cookingTime = 0;
    private String displayCookingTime = "";
    private String difficulty = "";
    private String calories = "";
    private String averageRating = "";
    /**
     * Kept as text; the JSON constructor reads "people", while the Recipe2 one uses getAmount.
     */
    private String people = "";
    private boolean inCookbook = false;
    private boolean rated = false;
    private boolean isActivated = false;
    private boolean isFree = false;
    /**
     * Raw lists: the JSON constructor fills allergens with Allergen objects and categories with id
     * strings, while the Recipe2 constructor assigns the lists Recipe2 returns.
     */
    private ArrayList allergens = new ArrayList<Allergen>();
    private ArrayList categories = new ArrayList<String>();
    /**
     * One of "1", "2" or "3" once a non-null argument was parsed; it stays "" otherwise.
     */
    private String cookingTimeLevel = "";

    /**
     * A null object leaves every field at its default and json null.
     */
    public Recipe3(JSONObject object) {
        if (object == null) {
            return;
        }

        json = object;

        id = object.optString("id", "");
        name = object.optString("name", "");
        // On Android, optString gives the text "null" for a JSON null instead of the default,
        // which is why the text fields are checked for it.
        if ("null".equals(name)) {
            name = "";
        }
        subHeadline = object.optString("sub_headline", "");
        if ("null".equals(subHeadline)) {
            subHeadline = "";
        }
        description = object.optString("description", "");
        if ("null".equals(description)) {
            description = "";
        }
        tags = object.optString("tags", "");
        if ("null".equals(tags)) {
            tags = "";
        }
        // image, difficulty and people get no "null" check, so a JSON null stays the text "null"
        // in them.
        image = object.optString("image", "");
        // A missing or non-numeric cooking_time gives 0, which yields the minutes label and level
        // "1".
        cookingTime = object.optInt("cooking_time", 0);
        displayCookingTime = object.optString("display_cooking_time", "");
        if ("null".equals(displayCookingTime)) {
            displayCookingTime = "";
        }
        // Without supplied text, the text is built from cookingTime in minutes. For example, 45
        // gives the minutes string, 120 gives the hours-only string with 2, and 90 gives the
        // hours-and-minutes string with 1 and 30.
        if (TextUtils.isEmpty(displayCookingTime)) {
            // Below 60 only minutes are shown, so 59 gives the minutes label with 59.
            if (cookingTime < 60) {
                // Needs IndicatorHelper to hold a context at construction time; the numbers reach
                // the string resources as text.
                displayCookingTime = IndicatorHelper.getInstance().getContext().getString(R.string.time_minutes, String.valueOf(cookingTime));
            } else {
                int hours = cookingTime / 60;
                int minutes = cookingTime % 60;
                if (minutes == 0) {
                    displayCookingTime = IndicatorHelper.getInstance().getContext().getString(R.string.time_hours, String.valueOf(hours));
                } else {
                    displayCookingTime = IndicatorHelper.getInstance().getContext().getString(R.string.time_hours_minutes,String.valueOf(hours), String.valueOf(minutes));
                }
            }
        }
        difficulty =  object.optString("difficulty", "");
        // The default covers only a missing key; the next check covers a JSON null.
        calories =  object.optString("calories", "0");
        if ("null".equals(calories)) {
            calories = "0";
        }
        // The rating defaults to "0.0" when absent. Any non-empty value goes through
        // Float.valueOf, which throws NumberFormatException on non-numeric text. It is then
        // formatted with two decimals in the English locale, so the separator is a dot: "4.5"
        // becomes "4.50".
        averageRating =  object.optString("average_recipe_rating", "0.0");
        if ("null".equals(averageRating)) {
            // A JSON null becomes "0", which the format below turns into "0.00"; an empty string
            // skips formatting and stays empty.
            averageRating = "0";
        }
        if (!TextUtils.isEmpty(averageRating)) {
            averageRating = String.format(Locale.ENGLISH,"%.2f", Float.valueOf(averageRating));
        }
        people = object.optString("people", "");
        // Each flag is true only for the exact string "1", so "true" or "01" read as false.
        inCookbook = "1".equals(object.optString("is_in_cookbook", "0"));
        rated = "1".equals(object.optString("is_rated", "0"));
        isActivated = "1".equals(object.optString("is_activated", "0"));
        isFree = "1".equals(object.optString("is_free", "0"));

        // A missing array leaves allergens empty; each element goes to Allergen exactly as
        // optJSONObject returns it.
        JSONArray array = object.optJSONArray("allergens");
        if (array != null) {
            int l = array.length();
            for (int j = 0; j < l; j++) {
                allergens.add(new Allergen(array.optJSONObject(j)));
            }
        }

        array = object.optJSONArray("categories");
        if (array != null) {
            int l = array.length();
            for (int j = 0; j < l; j++) {
                // Only the id of each category is kept.
                categories.add(array.optJSONObject(j).optString("id", ""));
            }
        }

        // Buckets cooking time: below 30 minutes is "1", 30 to 60 inclusive is "2", and above 60
        // is "3". For example, 45 gives "2".
        cookingTimeLevel = "1";
        try {
            if (cookingTime < 30) {
                // Boundary values: 29 gives "1", 30 and 60 give "2", and 61 gives "3".
                cookingTimeLevel = "1";
            } else if (cookingTime >= 30 && cookingTime <= 60) {
                cookingTimeLevel = "2";
            } else {
                cookingTimeLevel = "3";
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same view from a search item, with the same "null" blanking, cooking-time text
     * and rating formatting as the JSON constructor. A null item leaves the defaults.
     */
    public Recipe3(Recipe2 si) {
        if (si == null) {
            return;
        }

        // Shares the Recipe2's JSON object; nothing is parsed from it here.
        json = si.getJson();

        id = si.getId();
        // A null from a getter passes the "null" check untouched; for displayCookingTime,
        // TextUtils.isEmpty treats null as empty and builds the label.
        name = si.getName();
        if ("null".equals(name)) {
            name = "";
        }
        subHeadline = si.getSubHeadline();
        if ("null".equals(subHeadline)) {
            subHeadline = "";
        }
        description = si.getDescription();
        if ("null".equals(description)) {
            description = "";
        }
        tags = si.getTags();
        if ("null".equals(tags)) {
            tags = "";
        }
        image = si.getImage();
        cookingTime = si.getCookingTime();
        displayCookingTime = si.getDisplayCookingTime();
        if ("null".equals(displayCookingTime)) {
            displayCookingTime = "";
        }
        if (TextUtils.isEmpty(displayCookingTime)) {
            if (cookingTime < 60) {
                displayCookingTime = IndicatorHelper.getInstance().getContext().getString(R.string.time_minutes, String.valueOf(cookingTime));
            } else {
                int hours = cookingTime / 60;
                int minutes = cookingTime % 60;
                if (minutes == 0) {
                    displayCookingTime = IndicatorHelper.getInstance().getContext().getString(R.string.time_hours, String.valueOf(hours));
                } else {
                    displayCookingTime = IndicatorHelper.getInstance().getContext().getString(R.string.time_hours_minutes,String.valueOf(hours), String.valueOf(minutes));
                }
            }
        }
        difficulty =  si.getDifficulty();
        // No "0" default applies here, unlike in the JSON constructor, so a null or empty calories
        // value from Recipe2 is kept.
        calories =  si.getCalories();
        if ("null".equals(calories)) {
            calories = "0";
        }
        averageRating =  si.getAverageRating();
        if ("null".equals(averageRating)) {
            averageRating = "0";
        }
        if (!TextUtils.isEmpty(averageRating)) {
            averageRating = String.format(Locale.ENGLISH,"%.2f", Float.valueOf(averageRating));
        }
        // people comes from getAmount here.
        people = si.getAmount();
        // The flags are taken as Recipe2's booleans, without the "1" string test.
        inCookbook = si.isInCookbook();
        rated = si.isRated();
        isFree = si.isFree();

        // The list objects are assigned, not copied, so this view and the Recipe2 hold the same
        // lists.
        allergens = si.getAllergens();
        categories = si.getCategoryIds();

        cookingTimeLevel = "1";
        try {
            if (cookingTime < 30) {
                cookingTimeLevel = "1";
            } else if (cookingTime >= 30 && cookingTime <= 60) {
                cookingTimeLevel = "2";
            } else {
                cookingTimeLevel = "3";
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Text as received, or "0" when it is absent or null in the JSON constructor.
     */
    public String getCalories() {
        return calories;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public String getDisplayCookingTime() {
        return displayCookingTime;
    }

    public String getAverageRating() {
        return averageRating;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    public String getCookingTimeLevel() {
        return cookingTimeLevel;
    }

    public String getSubHeadline() {
        return subHeadline;
    }

    public String getTags() {
        return tags;
    }

    public String getName() {
        return name;
    }

    public boolean isFree() {
        return isFree;
    }

    public boolean isInCookbook() {
        return inCookbook;
    }

    public boolean isRated() {
        return rated;
    }

    /**
     * Computed on each call from the session, not from any parsed field, so the result can change
     * after construction.
     */
    public boolean isFavorite() {
        return SessionManager.getInstance().hasAccessToItem(this);
    }
}
