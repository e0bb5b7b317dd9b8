/*
 * Parses one cooking method from JSON into display-ready strings. These are a localized duration
 * built from minutes when no usable display_time is given, a core temperature, a level, and
 * cooking style names joined by line breaks. The oven temperature is not read from JSON but passed
 * in by the caller. Formatting needs IndicatorHelper to hand out a Context while the constructor
 * runs.
 */
package app.recipe;

import at.evterel.dampfguide.R;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import app.session.IndicatorHelper;

public class CookingMethod {

    private String      id              = "";
    private String      name            = "";
    private int         time            = 0;    // minutes
    private String      displayTime     = "0";
    private String     temperature      = "0";
    private String     coreTemperature  = "0";
    private String     level            = "";
    private String     cookingStyles    = "";   // style names separated by line breaks


    /**
     * With null JSON the constructor returns before anything is set, so temperature stays "0"
     * rather than taking the passed value.
     */
    public CookingMethod(JSONObject json, String temperature) {
        if (json == null) {
            return;
        }
        id          = json.optString("id", "");
        name        = json.optString("name", "");

        time        = json.optInt("time", 0);
        displayTime = json.optString("display_time", "");
        // The given display_time is kept only if it is non-empty, not the text "null" and not
        // purely digits; otherwise it is rebuilt from time.
        if (TextUtils.isEmpty(displayTime) || "null".equals(displayTime) ||  TextUtils.isDigitsOnly(displayTime)) {
            if (time < 60) {
                displayTime     = IndicatorHelper.getInstance().getContext().getString(R.string.time_minutes, String.valueOf(time));
            }
            else {
                int hours       = time / 60;
                int minutes     = time % 60;
                Context context = IndicatorHelper.getInstance().getContext();
                // Example: time 135 gives hours 2 and minutes 15 via time_hours_minutes, 120 gives
                // time_hours with 2, and 45 took the time_minutes branch above.
                displayTime     = (minutes == 0 ) ? context.getString(R.string.time_hours, String.valueOf(hours)) : context.getString(R.string.time_hours_minutes, String.valueOf(hours), String.valueOf(minutes));
            }
        }
        coreTemperature = "" +  json.optString("core_temperature", "0");

        level           = json.optString("level", "");
        // The literal text "null" becomes an empty level.
        if ("null".equals(level))   level  = "";

        JSONArray   jArray      = json.optJSONArray("cooking_styles");
        if (jArray != null) {
            JSONObject  jObject = null;
            // Example: styles named "A", "" and "B" give "A\nB"; empty or "null" names are
            // skipped, and no break is added before the first name.
            StringBuilder   features    = new StringBuilder();
            int numberOfFeatureEntries  = jArray.length();
            for (int i = 0; i < numberOfFeatureEntries; i++) {
                jObject             = jArray.optJSONObject(i);
                String  name        = jObject.optString("name", "");
                if (!TextUtils.isEmpty(name) && !"null".equals(name)) {
                    if (features.length() > 0) {
                        features.append("\n");
                    }
                    features.append(name);
                }
            }
            cookingStyles   = features.toString();
        }
        this.temperature= temperature;
    }

    public String getCookingStyles() {
        return (cookingStyles);
    }

    public String getCoreTemperature() {
        return (coreTemperature);
    }
    public String getDisplayCoreTemperature() {
        // Only an empty core temperature yields ""; the default "0" still shows as "0 ℃".
        return (TextUtils.isEmpty(coreTemperature) ? "" : coreTemperature + " ℃");
    }

    public String getDisplayTime() {
        return (displayTime);
    }
    public String getId() {
        return (id);
    }

    public  String getLevel() {
        return (level);
    }


    public String getName() {
        return (name);
    }

    public String getTemperature() {
        return (temperature);
    }
    public String getDisplayTemperature() {
        return (temperature + " ℃");
    }

    public int getTime() {
        return (time);
    }
}
