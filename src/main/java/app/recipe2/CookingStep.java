/*
 * Holds one cooking step. It flattens a cooking method, the recipe it belongs to and that recipe's
 * steaming function into display strings, and adds a time and a color. A step is built either from
 * those model objects or from a JSON object written by toJson. The JSON keys match the
 * constructor's reads one for one, including the upper-case ID in procedureID and
 * steamingFunctionID. Oven time text, oven level and color are filled in afterwards through
 * setters. Both constructors first give every field a default, before any source is read.
 */
package app.recipe2;

import at.evterel.dampfguide.R;

import app.recipe.CookingMethod;
import app.recipe.Recipe;
import app.session.IndicatorHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CookingStep {
    private int color;
    private String cookingStyle;
    private String coreTemperature;
    private String coreTemperatureStr;
    private String displayTime;
    private String id;
    private String level;
    private String name;
    private String procedureId;
    private String procedureName;
    private String procedureOvenInfo;
    private String procedureOvenLevel;
    private String procedureOvenTime;
    private String steamingFunctionDescription;
    private String steamingFunctionId;
    private String steamingFunctionImage;
    private String steamingFunctionName;
    private String temperature;
    private int time;

    /**
     * The time argument is added to the method's own time, so 10 with a method time of 25 stores
     * 35.
     */
    public CookingStep(CookingMethod method, int time, Recipe recipe) {
        String str = "";
        this.id = str;
        this.name = str;
        this.displayTime = "0";
        this.time = 0;
        this.temperature = "0";
        this.coreTemperature = "0";
        this.coreTemperatureStr = "0";
        this.level = str;
        this.cookingStyle = str;
        this.procedureId = str;
        this.procedureName = str;
        this.procedureOvenTime = str;
        this.procedureOvenLevel = str;
        this.procedureOvenInfo = str;
        this.steamingFunctionId = str;
        this.steamingFunctionName = str;
        this.steamingFunctionImage = str;
        this.steamingFunctionDescription = str;
        this.color = 0;
        // These replace the defaults above with whatever the method returns, including null.
        this.id = method.getId();
        this.name = method.getName();
        this.displayTime = method.getDisplayTime();
        this.time = time + method.getTime();
        this.temperature = method.getTemperature();
        this.coreTemperature = method.getCoreTemperature();
        this.coreTemperatureStr = method.getDisplayCoreTemperature();
        this.level = method.getLevel();
        this.cookingStyle = method.getCookingStyles();
        this.procedureId = recipe.getId();
        this.procedureName = recipe.getTitle();
        // Oven time and level stay empty here. setOvenTimeText and setProcedureOvenLevel fill them
        // later.
        this.procedureOvenTime = str;
        this.procedureOvenLevel = str;
        this.procedureOvenInfo = recipe.getInfo();
        // Without a steaming function, the four steamingFunction fields keep "". The getter is
        // called once per field, so it must return the same object each time.
        if (recipe.getSteamingFunction() != null) {
            this.steamingFunctionId = recipe.getSteamingFunction().getId();
            this.steamingFunctionName = recipe.getSteamingFunction().getDisplayName();
            this.steamingFunctionImage = recipe.getSteamingFunction().getImage();
            this.steamingFunctionDescription = recipe.getSteamingFunction().getShortDescription();
        }
    }

    public int getColor() {
        return this.color;
    }

    public String getCookingStyle() {
        return this.cookingStyle;
    }

    public String getCoreTemperature() {
        return this.coreTemperature;
    }

    public String getCoreTemperatureStr() {
        return this.coreTemperatureStr;
    }

    public String getDisplayTime() {
        return this.displayTime;
    }

    public String getId() {
        return this.id;
    }

    public String getLevel() {
        return this.level;
    }

    public String getName() {
        return this.name;
    }

    public String getProcedureId() {
        return this.procedureId;
    }

    public String getProcedureName() {
        return this.procedureName;
    }

    public String getProcedureOvenInfo() {
        return this.procedureOvenInfo;
    }

    public String getProcedureOvenLevel() {
        return this.procedureOvenLevel;
    }

    public String getProcedureOvenTime() {
        return this.procedureOvenTime;
    }

    public String getSteamingFunctionDescription() {
        return this.steamingFunctionDescription;
    }

    public String getSteamingFunctionId() {
        return this.steamingFunctionId;
    }

    public String getSteamingFunctionImage() {
        return this.steamingFunctionImage;
    }

    public String getSteamingFunctionName() {
        return this.steamingFunctionName;
    }

    public String getTemperature() {
        return this.temperature;
    }

    public int getTime() {
        return this.time;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setProcedureOvenLevel(String level) {
        this.procedureOvenLevel = level;
    }

    /**
     * The time is read as minutes. 45 uses time_minutes with "45", 120 uses time_hours with "2",
     * and 135 uses time_hours_minutes with "2" and "15". The IndicatorHelper singleton must
     * already hold a context.
     */
    public void setOvenTimeText(int time) {
        String text = time < 60 ? IndicatorHelper.getInstance().getContext().getString(R.string.time_minutes, String.valueOf(time)) : time % 60 == 0 ? IndicatorHelper.getInstance().getContext().getString(R.string.time_hours, String.valueOf(time / 60)) : IndicatorHelper.getInstance().getContext().getString(R.string.time_hours_minutes, String.valueOf(time / 60), String.valueOf(time % 60));
        this.procedureOvenTime = text;
    }

    /**
     * These keys must stay in step with the JSON constructor, or values are lost on a round trip.
     */
    public JSONObject toJson() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("id", this.id);
            jSONObject.put("name", this.name);
            jSONObject.put("displayTime", this.displayTime);
            jSONObject.put("time", this.time);
            jSONObject.put("temperature", this.temperature);
            jSONObject.put("coreTemperature", this.coreTemperature);
            jSONObject.put("coreTemperatureStr", this.coreTemperatureStr);
            jSONObject.put("level", this.level);
            jSONObject.put("cookingStyle", this.cookingStyle);
            // The key is spelled procedureID, and the JSON constructor reads the same spelling.
            jSONObject.put("procedureID", this.procedureId);
            jSONObject.put("procedureName", this.procedureName);
            jSONObject.put("procedureOvenTime", this.procedureOvenTime);
            jSONObject.put("procedureOvenLevel", this.procedureOvenLevel);
            jSONObject.put("procedureOvenInfo", this.procedureOvenInfo);
            // Also spelled with upper-case ID, matching the JSON constructor.
            jSONObject.put("steamingFunctionID", this.steamingFunctionId);
            jSONObject.put("steamingFunctionName", this.steamingFunctionName);
            jSONObject.put("steamingFunctionImage", this.steamingFunctionImage);
            jSONObject.put("steamingFunctionDescription", this.steamingFunctionDescription);
            // The color is stored as a plain int, the same value setColor was given.
            jSONObject.put("color", this.color);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSONObject;
    }

    /**
     * A null object keeps all the defaults: "0" for display time and both temperatures, "" for the
     * other strings, and 0 for time and color.
     */
    public CookingStep(JSONObject jsonObject) {
        String str = "";
        this.id = str;
        this.name = str;
        this.displayTime = "0";
        this.time = 0;
        this.temperature = "0";
        this.coreTemperature = "0";
        this.coreTemperatureStr = "0";
        this.level = str;
        this.cookingStyle = str;
        this.procedureId = str;
        this.procedureName = str;
        this.procedureOvenTime = str;
        this.procedureOvenLevel = str;
        this.procedureOvenInfo = str;
        this.steamingFunctionId = str;
        this.steamingFunctionName = str;
        this.steamingFunctionImage = str;
        this.steamingFunctionDescription = str;
        this.color = 0;
        if (jsonObject == null) {
            return;
        }
        this.id = jsonObject.optString("id", str);
        this.name = jsonObject.optString("name", str);
        // A missing key gives "" here, unlike the "0" default used for a null object. The same
        // holds for temperature, coreTemperature and coreTemperatureStr.
        this.displayTime = jsonObject.optString("displayTime", str);
        // A missing or non-numeric time becomes 0.
        this.time = jsonObject.optInt("time", 0);
        this.temperature = jsonObject.optString("temperature", str);
        this.coreTemperature = jsonObject.optString("coreTemperature", str);
        this.coreTemperatureStr = jsonObject.optString("coreTemperatureStr", str);
        this.level = jsonObject.optString("level", str);
        this.cookingStyle = jsonObject.optString("cookingStyle", str);
        this.procedureId = jsonObject.optString("procedureID", str);
        this.procedureName = jsonObject.optString("procedureName", str);
        this.procedureOvenTime = jsonObject.optString("procedureOvenTime", str);
        this.procedureOvenLevel = jsonObject.optString("procedureOvenLevel", str);
        this.procedureOvenInfo = jsonObject.optString("procedureOvenInfo", str);
        this.steamingFunctionId = jsonObject.optString("steamingFunctionID", str);
        this.steamingFunctionName = jsonObject.optString("steamingFunctionName", str);
        this.steamingFunctionImage = jsonObject.optString("steamingFunctionImage", str);
        this.steamingFunctionDescription = jsonObject.optString("steamingFunctionDescription", str);
        // A missing color falls back to R.color.guide_step_color_default, not to the 0 used when the
        // object is null.
        this.color = jsonObject.optInt("color", R.color.guide_step_color_default);
    }
}
