/*
 * Fills one display row from a recipe model. The source can be an ingredient, a preparation step,
 * a steaming function, a cooking method, a recipe, or plain title or info text, and a mode call
 * picks a section icon and label. Callers chain from/with calls and read the result through the
 * getters. getType is another name for the state, and getFeatureId for the footer. Fields persist
 * across calls, so a builder reused for a new source can still show values left by an earlier one.
 */
package app.recipe2;

import at.evterel.dampfguide.R;

import app.recipe.CookingMethod;
import app.recipe.Ingredient;
import app.recipe.Item;
import app.recipe.PreparationStep;
import app.recipe.Recipe;

import android.text.TextUtils;

/**
 * Every from/with method mutates and returns this, and sets the state: 0 fromRecipe, 1 the mode
 * setters, 2 fromPreparationStep or a valueless fromIngredient, 3 fromIngredient with a value, 4
 * fromSteamingFunction, 5 fromCookingMethod, 6 withTitle, 7 withInfo. Fields a method does not
 * touch keep earlier values.
 */
public class NotificationBuilder {
    private String body;
    private String extraA;

    private String extraB;

    private String extraC;

    private String extraD;
    private String extraE;
    private String footer;
    private int iconRes;
    private int iconTextRes;
    private String title;
    /**
     * Starts at 0, the same state fromRecipe sets, so a fresh builder reads as a recipe row.
     */
    private int state = 0;
    private int mode = 0;
    /**
     * These three start as "" here. The other strings get their "" in the constructor.
     */
    private String subtitle = "";
    private String heading = "";
    private String tag = "";

    private boolean hasVideo = false;

    public NotificationBuilder() {
        String str = "";
        this.title = str;
        this.body = str;
        this.footer = str;
        this.extraA = str;
        this.extraB = str;
        this.extraC = str;
        this.extraD = str;
        this.extraE = str;
        this.iconTextRes = 0;
        this.iconRes = 0;
    }

    public NotificationBuilder fromIngredient(Ingredient source) {
        this.title = source.getName();
        // TextUtils.isEmpty is true for null and "". An ingredient without a value gets state 2
        // and keeps any earlier subtitle and footer.
        int newState = TextUtils.isEmpty(source.getValue()) ? 2 : 3;
        if (newState == 3) {
            // A value of "200" with unit "g" gives "200 g".
            this.subtitle = source.getValue() + " " + source.getUnit();
            this.footer = source.getAmountDisplayName();
        }
        this.state = newState;
        return this;
    }

    public NotificationBuilder fromPreparationStep(PreparationStep source) {
        this.title = source.getText();
        this.state = 2;
        return this;
    }

    public NotificationBuilder withTitle(String text) {
        this.title = text;
        this.state = 6;
        return this;
    }

    public NotificationBuilder withInfo(String text) {
        // Writes into title just as withTitle does. Only the state differs.
        this.title = text;
        this.state = 7;
        return this;
    }

    public NotificationBuilder fromSteamingFunction(Item source) {
        this.title = source.getDisplayName();
        this.subtitle = source.getShortDescription();
        this.body = source.getImage();
        this.footer = source.getId();
        this.state = 4;
        return this;
    }

    public NotificationBuilder fromCookingMethod(CookingMethod source) {
        this.title = source.getName();
        // A display time of "15" is replaced by getTime() as text, and "15-20" is kept as written.
        // isDigitsOnly is also true for "", so an empty display time is replaced too.
        this.subtitle = TextUtils.isDigitsOnly(source.getDisplayTime()) ? String.valueOf(source.getTime()) : source.getDisplayTime();
        this.footer = source.getLevel();
        this.extraA = source.getDisplayTemperature();
        this.extraB = source.getDisplayCoreTemperature();
        this.extraC = source.getCookingStyles();
        this.state = 5;
        return this;
    }

    /**
     * Modes 10, 11 and 12 pick the ingredients, preparation and steaming-function icon and label.
     * Any other mode keeps the previous icon fields but still records the mode and sets state 1.
     */
    public NotificationBuilder withMode(int mode) {
        this.mode = mode;
        if (mode != 10) {
            if (mode != 11) {
                if (mode == 12) {
                    this.iconTextRes = R.string.shopping_section_steaming_function;
                    this.iconRes = R.mipmap.ic_section_steaming_function;
                }
            } else {
                this.iconTextRes = R.string.shopping_section_preparation;
                this.iconRes = R.mipmap.ic_section_preparation;
            }
        } else {
            this.iconTextRes = R.string.shopping_section_ingredients;
            this.iconRes = R.mipmap.ic_section_ingredients;
        }
        this.state = 1;
        return this;
    }

    /**
     * Uses the same mode mapping as withMode and also replaces the subtitle.
     */
    public NotificationBuilder withModeAndSubtitle(int mode, String text) {
        this.mode = mode;
        if (mode == 10) {
            this.iconTextRes = R.string.shopping_section_ingredients;
            this.iconRes = R.mipmap.ic_section_ingredients;
        } else if (mode == 11) {
            this.iconTextRes = R.string.shopping_section_preparation;
            this.iconRes = R.mipmap.ic_section_preparation;
        } else if (mode == 12) {
            this.iconTextRes = R.string.shopping_section_steaming_function;
            this.iconRes = R.mipmap.ic_section_steaming_function;
        }
        this.state = 1;
        this.subtitle = text;
        return this;
    }

    /**
     * primary and secondary become the two halves of getHeading. Subtitle, footer and the extra A
     * to C fields keep earlier values.
     */
    public NotificationBuilder fromRecipe(Recipe source, String primary, String secondary) {
        this.title = source.getTitle();
        this.body = source.getImage();
        this.extraD = source.getVideoUrl();
        this.extraE = source.getThumbnail();
        this.hasVideo = source.hasVideo();
        this.heading = primary;
        this.tag = secondary;
        this.state = 0;
        return this;
    }

    public String getBody() {
        return this.body;
    }

    public String getHeading() {
        // Always joins with " / ", so before fromRecipe the result is just " / ".
        return this.heading + " / " + this.tag;
    }

    public int getMode() {
        return this.mode;
    }

    public int getIconRes() {
        return this.iconRes;
    }

    public int getIconTextRes() {
        return this.iconTextRes;
    }

    public String getFooter() {
        return this.footer;
    }

    public String getExtraA() {
        return this.extraA;
    }

    public String getExtraB() {
        return this.extraB;
    }

    public String getExtraC() {
        return this.extraC;
    }

    public String getTitle() {
        return this.title;
    }

    public int getState() {
        return this.state;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getExtraD() {
        return this.extraD;
    }

    public String getExtraE() {
        return this.extraE;
    }

    /**
     * True only when the last fromRecipe source reported hasVideo.
     */
    public boolean hasVideo() {
        return this.hasVideo;
    }

    /**
     * The step list's names for the state and the footer (4 marks a steaming-function row whose
     * footer holds its id).
     */
    public int getType() {
        return this.state;
    }

    /**
     * Holds an id only after fromSteamingFunction. After other calls it returns the level, the
     * amount name or "".
     */
    public String getFeatureId() {
        return this.footer;
    }
}
