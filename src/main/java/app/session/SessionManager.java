/*
 * Holds the app-wide user session as a single lazily created instance: login data, the
 * subscription and single purchases, the shopping list, badge counters, steaming feature names and
 * a few one-time UI flags. Most values live both in a field and in preferences through PrefUtils.
 * Setters write both. Getters reread preferences only while the field is empty, null or at its -1
 * sentinel. All preference access goes through the attached application's context, so attach has
 * to run before any of it. The current recipe, the two guides and the last badge check are kept in
 * memory only.
 */
package app.session;

import app.util.DateFormatter;
import util.PrefUtils;

import cache.RecipeCache;

import app.recipe.IngredientGroup;
import app.recipe.IngredientGroup2;
import app.recipe.Recipe2;
import app.recipe.Recipe3;
import app.recipe.RecipeTitle;

import app.recipe2.AuthRequest;
import app.recipe2.CookingSession;
import app.recipe2.RecipeCollection;
import app.recipe2.Subscription;

import android.content.Context;
import android.text.TextUtils;

import at.evterel.dampfguide.AppApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionManager {


    /**
     * Created by the first getInstance call and not replaced afterwards.
     */
    private static SessionManager instance = null;

    //user data
    private String token = "";
    private String userId = "";
    private String name = "";
    private String email = "";
    private String image = "";
    private String type = "";
    /**
     * Empty means not read yet; getBadgesTimestamp then loads it or falls back to the current
     * time.
     */
    private String badgesTimestamp = "";
    /**
     * Kept only in memory; logout sets it to null rather than to an empty string.
     */
    private String lastBadgeCheck = "";

    /**
     * Derived from type by setType and getType and never stored on its own, so it is only current
     * after one of them has run.
     */
    private boolean isSocialLogin = false;


    /**
     * Raw list of IngredientGroup entries. An empty list counts as not yet loaded, so every
     * accessor reloads it from preferences when it finds it empty.
     */
    private ArrayList shoppingList = new ArrayList();
    /**
     * Set by attach; until then getContext returns null.
     */
    private AppApplication app = null;

    /**
     * The two guides and the current recipe are held in memory only and are not written to
     * preferences.
     */
    private RecipeCollection recipeGuide = null;
    private RecipeCollection steamingGuide = null;
    private Recipe2 recipe = null;
    /**
     * Feature id to display name, filled by saveSteamingFeatures or loaded lazily by
     * getSteamingFeatureName.
     */
    private HashMap steamingFeatureNames = new HashMap<>();
    /**
     * Content id to purchase token. An empty map triggers a reload from preferences in
     * getSinglePurchases.
     */
    private HashMap singlePurchases = new HashMap();

    /**
     * Null until a subscription is saved or read back by hasActivePurchase; removeSubscription
     * resets it to null.
     */
    private Subscription purchase = null;
    /**
     * -1 means the count has not been read from preferences yet; any value a setter stores
     * replaces the sentinel.
     */
    private int badgeNewsCount = -1;
    private int badgeRecipesCount = -1;
    private int badgeBasicsCount = -1;


    /**
     * Private, so getInstance is the only way to obtain the session.
     */
    private SessionManager() {

    }

    private boolean isAppAttached() {
        return app != null;
    }

    /**
     * Appends each stored JSON object to the current list as an IngredientGroup, which is why
     * callers run it only while the list is empty. A JSONException is printed and ends the
     * loading.
     */
    private void loadShoppingList() {
        String json = PrefUtils.getString(getContext(), "KEY_USER_SHOPPING_LIST");

        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0, size = array.length(); i < size; i++) {
                    JSONObject obj = array.optJSONObject(i);
                    shoppingList.add(new IngredientGroup(obj));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Serialises the whole list and replaces the stored array. An empty list is stored as "[]", so
     * a later reload also finds nothing.
     */
    private void saveShoppingList() {

        if (shoppingList == null)
            shoppingList = new ArrayList();

        JSONArray array = new JSONArray();
        for (Iterator it = shoppingList.iterator(); it.hasNext(); ) {
            IngredientGroup ig = (IngredientGroup) it.next();
            array.put(ig.getJson());
        }

        PrefUtils.putString(getContext(), "KEY_USER_SHOPPING_LIST", array.toString());
    }

    /**
     * Returns null before attach, and every PrefUtils call in this class receives that value.
     */
    private Context getContext() {
        if (isAppAttached()) {
            return app.getApplicationContext();
        } else {
            return null;
        }
    }

    /**
     * Checks for null both before and inside the class lock, so the lock is only taken while no
     * instance exists yet.
     */
    public static SessionManager getInstance() {
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null)
                    instance = new SessionManager();
            }
        }
        return instance;
    }

    /**
     * Reads the stored name only while the field is empty and turns a null result into "", so
     * later calls skip the preference read once a non-empty name is known.
     */
    private void loadUserName() {

        if (TextUtils.isEmpty(name)) {

            name = PrefUtils.getString(getContext(), "KEY_USER_NAME");

            if (name == null) {
                name = "";
            }
        }
    }

    /**
     * Parses the stored subscription on first use and caches it in purchase. Later calls answer
     * from the cache. If nothing is stored or parsing fails, purchase stays null, the method
     * returns false, and the next call reads preferences again.
     */
    public boolean hasActivePurchase() {
        if (purchase == null) {
            String json = PrefUtils.getStringOrDefault(getContext(), "KEY_ABO_PURCHASE", "");

            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject obj = new JSONObject(json);

                    String id = obj.optString("id", "");
                    String token = obj.optString("token", "");
                    long purchasedDate = obj.optLong("purchasedDate", 0);
                    long expiryDate = obj.optLong("expiryDate", 0);

                    purchase = new Subscription(id, token, purchasedDate, expiryDate);
                    return purchase.hasToken();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else
            return purchase.hasToken();

        return false;
    }

    /**
     * Defaults to true when the flag has never been stored.
     */
    public boolean isAddToFavoriteEnabled() {

        return PrefUtils.getBoolean(getContext(), "KEY_ATO_ADD_TO_FAVORITE", true);
    }

    public boolean isChooseRecipeTipsShown() {
        return PrefUtils.getBoolean(getContext(), "KEY_CHOOSE_RECIPE_TIPS_SHOW", false);
    }

    /**
     * TextUtils.isEmpty also treats null as empty, so the null token left by clearToken reads as
     * logged out.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(getToken());
    }

    public boolean isSocialLogin() {
        // loads the stored type, which also updates isSocialLogin
        getType();
        return this.isSocialLogin;
    }

    /**
     * Only key presence is checked, so a purchase saved with an empty token still counts.
     */
    public boolean hasSinglePurchase(String contentId) {
        HashMap purchases = getSinglePurchases();
        if (purchases.containsKey(contentId))
            return true;
        else
            return false;
    }

    /**
     * Access is granted if the recipe is free, or if the user is logged in and has either a
     * subscription with a token or a single purchase for this recipe id. For example, a non-free
     * recipe with id "12" is open to a logged-in user once "12" is a key in the single purchases
     * map.
     */
    public boolean hasAccessToRecipe(Recipe2 recipe) {
        boolean free = recipe.isFree();

        if (SessionManager.getInstance().isLoggedIn() && (SessionManager.getInstance().hasActivePurchase() || SessionManager.getInstance().hasSinglePurchase(recipe.getId()))) {
            free = true;
        }

        return free;
    }


    /**
     * Applies the same rule as hasAccessToRecipe, using the item's own free flag and id.
     */
    public boolean hasAccessToItem(Recipe3 item) {
        boolean free = item.isFree();

        if (SessionManager.getInstance().isLoggedIn() && (SessionManager.getInstance().hasActivePurchase() || SessionManager.getInstance().hasSinglePurchase(item.getId()))) {
            free = true;
        }

        return free;
    }


    public boolean isSteamingGuideFirstShown() {

        return PrefUtils.getBoolean(getContext(), "KEY_STEAMING_GUIDE_FIRST_SHOW", false);
    }

    public boolean isWelcomeMessageShown() {

        return PrefUtils.getBoolean(getContext(), "KEY_WELCOME_MESSAGE_SHOW", false);
    }

    /**
     * Writes token, name and email to both the fields and preferences. Id, image and type are left
     * as they were.
     */
    public void saveUser(String token, String name, String email) {

        setToken(token);
        setName(name);
        setEmail(email);
    }

    /**
     * Clears the profile fields and their preference keys, and empties RecipeCache. The shopping
     * list, single purchases, subscription, badge counts and UI flags are left in place.
     */
    public void logout() {

        clearUserId();
        clearName();
        clearEmail();
        clearImage();
        clearType();
        clearToken();
        clearBadgesTimestamp();

        this.lastBadgeCheck = null;

        RecipeCache.getInstance().clear();
    }

    /**
     * Unlike the other clear methods, this sets the field to null; getToken then goes back to
     * preferences on its next call.
     */
    public void clearToken() {
        this.token = null;
        PrefUtils.remove(getContext(), "KEY_USER_TOKEN");
    }

    /**
     * Empties the list and saves "[]", so a later reload triggered by the empty list finds
     * nothing.
     */
    public void clearShoppingList() {

        if (shoppingList == null)
            shoppingList = new ArrayList();

        shoppingList.clear();

        saveShoppingList();
    }

    public void clearBadgesTimestamp() {

        this.badgesTimestamp = "";
        PrefUtils.remove(getContext(), "KEY_BADGES_TIMESTAMP");
    }

    /**
     * Matches entries by id. Nothing happens when no items are given or none of them are in the
     * list.
     */
    public void removeShoppingItems(IngredientGroup... items) {

        if (items == null || items.length == 0)
            return;

        if (shoppingList == null)
            shoppingList = new ArrayList();

        if (shoppingList.size() == 0)
            loadShoppingList();

        // Matches are collected first and removed afterwards, so the list is never changed while
        // the iterator walks it. Preferences are rewritten only when at least one entry matched.
        ArrayList removeList = new ArrayList();

        for (Iterator it = shoppingList.iterator(); it.hasNext(); ) {
            IngredientGroup ig = (IngredientGroup) it.next();

            for (IngredientGroup item : items) {
                if (ig.getId().equals(item.getId())) {
                    removeList.add(ig);
                    break;
                }
            }
        }

        if (removeList.size() > 0) {
            shoppingList.removeAll(removeList);
            saveShoppingList();
        }
    }

    public void clearEmail() {
        this.email = "";
        PrefUtils.remove(getContext(), "KEY_USER_EMAIL");
    }

    public void clearUserId() {
        this.userId = "";
        PrefUtils.remove(getContext(), "KEY_USER_ID");
    }

    public void clearImage() {
        this.image = "";
        PrefUtils.remove(getContext(), "KEY_USER_IMAGE");
    }

    public void clearName() {
        this.name = "";
        PrefUtils.remove(getContext(), "KEY_USER_NAME");
    }

    public void clearType() {

        this.type = "";
        PrefUtils.remove(getContext(), "KEY_USER_TYPE");
    }

    /**
     * Stores exactly what is passed, including null or empty values.
     */
    public void setToken(String token) {
        this.token = token;
        PrefUtils.putString(getContext(), "KEY_USER_TOKEN", token);
    }

    public void setBadgesTimestamp(String badgesTimestamp) {

        this.badgesTimestamp = badgesTimestamp;
        PrefUtils.putString(getContext(), "KEY_BADGES_TIMESTAMP", this.badgesTimestamp);
    }

    /**
     * A null task is ignored. Any other task replaces the previously stored one.
     */
    public void saveLaunchedRecipeTask(CookingSession task) {
        if (task == null)
            return;

        PrefUtils.putString(getContext(), "KEY_CURRENT_LAUNCHED_RECIPE_TASK", task.toJson().toString());
    }

    /**
     * Flattens the ingredients of every dish group into one list and stores the recipe as a single
     * IngredientGroup keyed by the recipe id.
     */
    public void addRecipeToShoppingList(Recipe2 recipe) {

        if (recipe == null)
            return;

        if (shoppingList == null)
            shoppingList = new ArrayList();

        if (shoppingList.size() == 0)
            loadShoppingList();

        ArrayList ingredients = new ArrayList();

        for (Iterator it = recipe.getDishes().iterator(); it.hasNext(); ) {
            IngredientGroup2 ig = (IngredientGroup2) it.next();
            ingredients.addAll(ig.getIngredients());
        }

        IngredientGroup obj = new IngredientGroup(recipe.getId(), recipe.getName(), recipe.getAmount(), recipe.getUnit(), ingredients);

        // If an entry with the same id exists, it is replaced at its current index. Setting obj to
        // null marks that case, so the append below is skipped and the list keeps one entry per
        // recipe.
        for (int i = 0, len = shoppingList.size(); i < len; i++) {
            IngredientGroup item = (IngredientGroup) shoppingList.get(i);
            if (item.getId().equals(obj.getId())) {
                shoppingList.set(i, obj);
                obj = null;
                break;
            }
        }

        if (obj != null)
            shoppingList.add(obj);

        saveShoppingList();
    }

    /**
     * A repeated content id overwrites the earlier token.
     */
    public void saveSinglePurchase(String contentId, String token) {
        if (singlePurchases == null)
            singlePurchases = new HashMap();

        singlePurchases.put(contentId, token);

        // The stored array is rebuilt from the in-memory map alone. Earlier stored entries
        // therefore survive only if getSinglePurchases has loaded them into the map before this
        // call.
        JSONArray array = new JSONArray();
        for (Iterator it = singlePurchases.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            String id = (String) entry.getKey();
            String t = (String) entry.getValue();
            AuthRequest request = new AuthRequest(id, t);
            array.put(request.toJson());
        }

        PrefUtils.putString(getContext(), "KEY_SINGLE_PURCHASE", array.toString());
    }

    public void addShoppingItem(IngredientGroup item) {

        if (item == null)
            return;

        if (shoppingList == null)
            shoppingList = new ArrayList();

        if (shoppingList.size() == 0)
            loadShoppingList();

        boolean found = false;
        for (int i = 0, len = shoppingList.size(); i < len; i++) {
            IngredientGroup ig = (IngredientGroup) shoppingList.get(i);
            if (ig.getId().equals(item.getId())) {

                shoppingList.set(i, item);
                found = true;
                break;
            }
        }

        if (!found)
            shoppingList.add(item);

        saveShoppingList();
    }

    /**
     * Removes the stored subscription only when its stored id equals the given id. A different id,
     * nothing stored, or unparsable JSON leaves everything unchanged.
     */
    public void removeSubscription(String id) {
        String json = PrefUtils.getStringOrDefault(getContext(), "KEY_ABO_PURCHASE", "");

        if (!TextUtils.isEmpty(json)) {

            try {
                JSONObject obj = new JSONObject(json);
                String oldId = obj.optString("id", "");
                if (id.equals(oldId)) {

                    purchase = null;
                    PrefUtils.remove(getContext(), "KEY_ABO_PURCHASE");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Replaces both the in-memory names and the stored array with the given features. A null
     * argument leaves both untouched.
     */
    public void saveSteamingFeatures(ArrayList features) {
        if (features == null)
            return;

        steamingFeatureNames.clear();

        JSONArray array = new JSONArray();
        String name;
        for (Iterator it = features.iterator(); it.hasNext(); ) {
            RecipeTitle rt = (RecipeTitle) it.next();

            // Falls back to the plain name when the custom name is empty or is the literal text
            // "null".
            if (TextUtils.isEmpty(rt.getCustomName()) || "null".equals(rt.getCustomName()))
                name = rt.getName();
            else
                name = rt.getCustomName();

            steamingFeatureNames.put(rt.getId(), name);

            JSONObject obj = new JSONObject();
            try {
                obj.put("id", rt.getId());
                obj.put("name", name);
                array.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        PrefUtils.putString(getContext(), "KEY_USER_STEAMING_FEATURE_NAME", array.toString());
    }

    public void clearLaunchedRecipeTask() {
        PrefUtils.remove(getContext(), "KEY_CURRENT_LAUNCHED_RECIPE_TASK");
    }


    public void setEmail(String email) {
        this.email = email;
        PrefUtils.putString(getContext(), "KEY_USER_EMAIL", email);
    }

    /**
     * Reads preferences only while the field is empty or null, and returns whatever PrefUtils
     * yields, without converting null to "".
     */
    public String getToken() {

        if (TextUtils.isEmpty(token)) {

            token = PrefUtils.getString(getContext(), "KEY_USER_TOKEN");
        }

        return token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
        PrefUtils.putString(getContext(), "KEY_USER_ID", userId);
    }

    public void setImage(String image) {
        this.image = image;
        PrefUtils.putString(getContext(), "KEY_USER_IMAGE", image);
    }

    /**
     * The first call replaces the -1 sentinel with the stored value, or 0 if none is stored.
     */
    public int getBadgeNewsCount() {
        if (badgeNewsCount == -1) {
            badgeNewsCount = PrefUtils.getInt(getContext(), "KEY_BADGE_NEWS_COUNT", 0);
        }

        return badgeNewsCount;
    }

    public void setName(String name) {
        this.name = name;
        PrefUtils.putString(getContext(), "KEY_USER_NAME", name);
    }

    public int getBadgeRecipesCount() {

        if (badgeRecipesCount == -1) {
            badgeRecipesCount = PrefUtils.getInt(getContext(), "KEY_BADGE_RECIPES_COUNT", 0);
        }

        return badgeRecipesCount;
    }

    /**
     * Only "facebook" and "google" count as social logins. For example, setType("google") sets
     * isSocialLogin to true, while "email" sets it to false.
     */
    public void setType(String type) {
        this.type = type;
        this.isSocialLogin = "facebook".equals(type) || "google".equals(type);
        PrefUtils.putString(getContext(), "KEY_USER_TYPE", type);
    }

    /**
     * If nothing is stored, the current time in "yyyy-MM-dd HH:mm:ss" format is kept in the field
     * but not written to preferences. Later calls return that same value until it is cleared or
     * set.
     */
    public String getBadgesTimestamp() {

        if (TextUtils.isEmpty(badgesTimestamp)) {
            badgesTimestamp = PrefUtils.getString(getContext(), "KEY_BADGES_TIMESTAMP");

            if (badgesTimestamp == null)
                badgesTimestamp = DateFormatter.formatNow("yyyy-MM-dd HH:mm:ss");
        }

        return badgesTimestamp;
    }

    /**
     * The third and fourth arguments take the constructor positions that hasActivePurchase fills
     * with purchasedDate and expiryDate. The new subscription also replaces the cached one
     * immediately.
     */
    public void saveSubscription(String id, String token, long times, long times2) {
        purchase = new Subscription(id, token, times, times2);

        PrefUtils.putString(getContext(), "KEY_ABO_PURCHASE", purchase.toJson().toString());
    }

    /**
     * Treats a missing value, "" and "[]" as no task. A JSONException is printed and also yields
     * null.
     */
    public CookingSession getLaunchedRecipeTask() {
        String json = PrefUtils.getStringOrDefault(getContext(), "KEY_CURRENT_LAUNCHED_RECIPE_TASK", "");

        if (!TextUtils.isEmpty(json) && !"[]".equals(json)) {
            try {
                return new CookingSession(new JSONObject(json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public void setAddToFavorite(boolean add) {

        PrefUtils.putBoolean(getContext(), "KEY_ATO_ADD_TO_FAVORITE", add);
    }

    public Recipe2 getRecipe() {
        return recipe;
    }

    public void setBadgeBasicsCount(int count) {
        this.badgeBasicsCount = count;
        PrefUtils.putInt(getContext(), "KEY_BADGE_BASICS_COUNT", count);
    }

    public void setBadgeNewsCount(int count) {
        this.badgeNewsCount = count;
        PrefUtils.putInt(getContext(), "KEY_BADGE_NEWS_COUNT", count);
    }

    public String getLastBadgeCheck() {
        return lastBadgeCheck;
    }

    public void setBadgeRecipesCount(int count) {
        this.badgeRecipesCount = count;
        PrefUtils.putInt(getContext(), "KEY_BADGE_RECIPES_COUNT", count);
    }


    public RecipeCollection getSteamingGuide() {
        return steamingGuide;
    }

    public void markChooseRecipeTipsShown() {
        PrefUtils.putBoolean(getContext(), "KEY_CHOOSE_RECIPE_TIPS_SHOW", true);
    }

    public Subscription getPurchase() {
        return purchase;
    }

    public void setRecipe(Recipe2 recipe) {
        this.recipe = recipe;

    }

    /**
     * Builds a new AuthRequest from the cached token each time, or returns null when the id is
     * unknown.
     */
    public AuthRequest getSinglePurchase(String id) {
        HashMap purchases = getSinglePurchases();

        if (purchases.containsKey(id))
            return new AuthRequest(id, (String) purchases.get(id));
        else
            return null;
    }

    public void setLastBadgeCheck(String timestamp) {

        this.lastBadgeCheck = timestamp;
    }

    /**
     * Loads from preferences while the map is empty. Objects without an id are stored under "",
     * and for duplicate ids the last one in the array wins.
     */
    public HashMap getSinglePurchases() {
        if (singlePurchases == null)
            singlePurchases = new HashMap();

        if (singlePurchases.size() == 0) {
            String json = PrefUtils.getStringOrDefault(getContext(), "KEY_SINGLE_PURCHASE", "");

            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONArray array = new JSONArray(json);
                    for (int i = 0, size = array.length(); i < size; i++) {
                        JSONObject obj = array.optJSONObject(i);
                        if (obj != null) {
                            String id = obj.optString("id", "");
                            String token = obj.optString("token", "");
                            singlePurchases.put(id, token);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return singlePurchases;
    }

    public void setSteamingGuide(RecipeCollection steamingGuide) {

        this.steamingGuide = steamingGuide;
    }

    public RecipeCollection getRecipeGuide() {
        return recipeGuide;
    }

    public void setRecipeGuide(RecipeCollection guide) {
        recipeGuide = guide;
    }

    /**
     * Returns the live list rather than a copy, so changes made through it reach preferences only
     * when one of the mutating methods next saves.
     */
    public ArrayList getShoppingList() {
        if (shoppingList == null)
            shoppingList = new ArrayList();

        if (shoppingList.size() == 0)
            loadShoppingList();

        return shoppingList;
    }

    public void markSteamingGuideFirstShown() {
        PrefUtils.putBoolean(getContext(), "KEY_STEAMING_GUIDE_FIRST_SHOW", true);
    }

    /**
     * Loads the stored names only while the map is empty, and returns "" for any id it does not
     * know.
     */
    public String getSteamingFeatureName(String id) {

        if (steamingFeatureNames.size() == 0) {
            String json = PrefUtils.getStringOrDefault(getContext(), "KEY_USER_STEAMING_FEATURE_NAME", "");

            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONArray array = new JSONArray(json);
                    for (int i = 0, size = array.length(); i < size; i++) {
                        JSONObject obj = array.optJSONObject(i);
                        if (obj != null) {
                            String featureId = obj.optString("id", "");
                            String name = obj.optString("name", "");
                            steamingFeatureNames.put(featureId, name);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (steamingFeatureNames.containsKey(id))
            return (String) steamingFeatureNames.get(id);
        else
            return "";
    }

    public void markWelcomeMessageShown() {
        PrefUtils.putBoolean(getContext(), "KEY_WELCOME_MESSAGE_SHOW", true);
    }

    /**
     * Same lazy pattern as the name: stored value on first non-empty read, with null turned into
     * "".
     */
    public String getEmail() {

        if (TextUtils.isEmpty(email)) {

            email = PrefUtils.getString(getContext(), "KEY_USER_EMAIL");

            if (email == null) {
                email = "";
            }
        }

        return email;
    }

    public String getImage() {

        if (TextUtils.isEmpty(image)) {

            image = PrefUtils.getString(getContext(), "KEY_USER_IMAGE");

            if (image == null) {
                image = "";
            }
        }

        return image;
    }

    public String getName() {

        loadUserName();

        return name;
    }

    /**
     * Recomputes isSocialLogin only when it loads the type from preferences. Once the type is
     * non-empty, the flag last set by setType or this method stands.
     */
    public String getType() {

        if (TextUtils.isEmpty(type)) {
            this.type = PrefUtils.getString(getContext(), "KEY_USER_TYPE");

            if (this.type == null)
                this.type = "";

            this.isSocialLogin = "facebook".equals(this.type) || "google".equals(this.type);
        }

        return type;
    }

    /**
     * Must run before any preference-backed method, because getContext depends on this reference.
     */
    public void attach(AppApplication app) {

        this.app = app;
    }
}
