/*
 * Parses a recipe title from JSON and builds colored versions of its name and custom name for
 * display. A name with a percent sign plus the convection-menu or combi-program text gets colored
 * pieces. Any other name is colored whole: highlight color when it contains the steam text, brand
 * color otherwise. The custom name follows the same rule, except that a plain custom name is
 * highlighted when the plain name has the percent pattern. getStyledName picks the custom version
 * when a custom name exists, and aliases become a RecipeAlias list.
 */
package app.recipe;

import at.evterel.dampfguide.R;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecipeTitle {

    private String              id              = "";
    private String              name            = "";
    private String              customName      = "";
    private String              shortDescription= "";
    private String              image           = "";
    private ArrayList           aliases         = new ArrayList();    // <RecipeAlias>
    private String              description     = "";
    /**
     * Stays null when the constructor gets null JSON, so getStyledName then returns null.
     */
    private Spannable           styledName      = null;
    /**
     * Null unless custom_name is non-empty.
     */
    private Spannable           styledCustomName= null;


    /**
     * context supplies the feature texts and the colors; with null JSON it is not used.
     */
    public RecipeTitle(Context context, JSONObject json) {
        if (json == null) {
            return;
        }
        id      = json.optString("id", "");
        name    = json.optString("name", "");

        styledName  = new SpannableString(name);
        // The feature texts are localized resources, so the matching below depends on the device
        // language.
        String  combiSteamerString          = context.getString(R.string.feature_name_combi_steam);
        String  convectionOvenMenuString    = context.getString(R.string.feature_name_convection_menu);
        String  rationalSCCIString          = context.getString(R.string.feature_name_combi_program);

        // Example: a name made of "80% " and the combi-program text gets the highlight color on
        // that text and on "80%", the span from 0 to just past the first "%".
        if (name.contains("%") && (name.contains(convectionOvenMenuString) || name.contains(rationalSCCIString))) {
            if (name.contains(combiSteamerString)) {
                styledName.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.brand_primary)), name.indexOf(combiSteamerString), name.indexOf(combiSteamerString) + combiSteamerString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (name.contains(rationalSCCIString)) {
                styledName.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.feature_name_highlight)), name.indexOf(rationalSCCIString), name.indexOf(rationalSCCIString) + rationalSCCIString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            else {
                styledName.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.feature_name_highlight)), name.indexOf(convectionOvenMenuString), name.indexOf(convectionOvenMenuString) + convectionOvenMenuString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Added last and covers from index 0 through the first "%" inclusive.
            styledName.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.feature_name_highlight)), 0, name.indexOf("%") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else {
            // Matching ignores case; both strings are lower-cased with the default locale.
            if (name.toLowerCase().contains(context.getString(R.string.feature_name_steam).toLowerCase())) {
                styledName.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.feature_name_highlight)), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            else {
                styledName.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.brand_primary)), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        customName  = json.optString("custom_name", "");
        // The custom name is styled only when non-empty; a custom name equal to "null" is still
        // styled, but getStyledName ignores it.
        if (!TextUtils.isEmpty(customName)) {
            styledCustomName    = new SpannableString(customName);
            if (customName.contains("%") && (customName.contains(convectionOvenMenuString) || customName.contains(rationalSCCIString))) {
                if (customName.contains(combiSteamerString)) {
                    styledCustomName.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.brand_primary)), customName.indexOf(combiSteamerString), customName.indexOf(combiSteamerString) + combiSteamerString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (customName.contains(rationalSCCIString)) {
                    styledCustomName.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.feature_name_highlight)), customName.indexOf(rationalSCCIString), customName.indexOf(rationalSCCIString) + rationalSCCIString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                else {
                    styledCustomName.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.feature_name_highlight)), customName.indexOf(convectionOvenMenuString), customName.indexOf(convectionOvenMenuString) + convectionOvenMenuString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                styledCustomName.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.feature_name_highlight)), 0, customName.indexOf("%") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            else {
                if (customName.toLowerCase().contains(context.getString(R.string.feature_name_steam).toLowerCase())) {
                    styledCustomName.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.feature_name_highlight)), 0, customName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                else {
                    // Here the choice looks at name, not customName: a plain custom name under a
                    // percent-pattern name gets the highlight color instead of the brand color.
                    if (name.contains("%") && (name.contains(convectionOvenMenuString) || name.contains(rationalSCCIString))) {
                        styledCustomName.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.feature_name_highlight)), 0, customName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    else {
                        styledCustomName.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.brand_primary)), 0, customName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }

        shortDescription= json.optString("short_description", "");
        image           = json.optString("image", "");
        description     = json.optString("description", "");

        // Each alias element becomes a RecipeAlias; a non-object element is passed as null and
        // gives an alias with empty fields.
        JSONArray   jArray  = json.optJSONArray("aliases");
        if (jArray != null) {
            int numberOfAliases = jArray.length();
            for (int i = 0; i < numberOfAliases; i++) {
                aliases.add(new RecipeAlias(jArray.optJSONObject(i)));
            }
        }
    }


    public String getCustomName() {
        return (customName);
    }
    public String getDescription() {
        return (description);
    }
    public String getId() {  return (id);   }
    public String getImage() {  return (image);  }
    public String getShortDescription() {
        return ( shortDescription);
    }
    public ArrayList getAliases() {
        return (aliases);
    }
    public String getName() {
        return (name);
    }
    public Spannable getStyledName() {
        // Returns styledCustomName only for a custom name that is non-empty and not the text
        // "null"; otherwise styledName.
        return ( TextUtils.isEmpty(customName) || "null".equals(customName) ? styledName : styledCustomName );
    }
}
