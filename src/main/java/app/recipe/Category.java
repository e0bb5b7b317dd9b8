/*
 * Parses a category from JSON into id, name, description, short name and image URL. When there is
 * no usable image URL, a bundled mipmap resource is chosen by id for ids "4" through "17". In
 * every other case imageRes stays 0.
 */
package app.recipe;

import at.evterel.dampfguide.R;

import android.text.TextUtils;

import org.json.JSONObject;

public class Category {
    public Category(JSONObject json) {
        super();
        this.id="";
        this.name="";
        this.description="";
        this.shortName="";
        this.image="";
        // 0 is not a valid Android resource id and marks that there is no bundled image; it also
        // stays 0 whenever an image URL is present.
        this.imageRes=0;
        if(json == null) {
            return;
        }
        this.id=json.optString("id", "");
        this.name=json.optString("name", "");
        this.description=json.optString("description", "");
        // The literal text "null" is cleared so the description reads as empty.
        if("null".equals(this.description)) {
            this.description="";
        }
        this.shortName=json.optString("short", "");
        this.image=json.optString("image", "");
        // An empty string and the text "null" both count as no image, though image itself keeps
        // the value as read.
        if(TextUtils.isEmpty(this.image) || "null".equals(this.image)) {
            // Fall back to a bundled image for known category ids
            switch(this.id) {
                // Ids are compared as exact strings, so "04" or " 4" match no case and get no
                // bundled image.
                case "4": {
                    this.imageRes = R.mipmap.ic_allergen_4;
                    // Each case returns instead of breaking; nothing follows the switch, so the
                    // effect is the same.
                    return;
                }
                case "5": {
                    this.imageRes = R.mipmap.ic_allergen_5;
                    return;
                }
                case "6": {
                    this.imageRes = R.mipmap.ic_allergen_6;
                    return;
                }
                case "7": {
                    this.imageRes = R.mipmap.ic_allergen_7;
                    return;
                }
                case "8": {
                    this.imageRes = R.mipmap.ic_allergen_8;
                    return;
                }
                case "9": {
                    this.imageRes = R.mipmap.ic_allergen_9;
                    return;
                }
                case "10": {
                    this.imageRes = R.mipmap.ic_allergen_10;
                    return;
                }
                case "11": {
                    this.imageRes = R.mipmap.ic_allergen_11;
                    return;
                }
                case "12": {
                    this.imageRes = R.mipmap.ic_allergen_12;
                    return;
                }
                case "13": {
                    this.imageRes = R.mipmap.ic_allergen_13;
                    return;
                }
                case "14": {
                    this.imageRes = R.mipmap.ic_allergen_14;
                    return;
                }
                case "15": {
                    this.imageRes = R.mipmap.ic_allergen_15;
                    return;
                }
                case "16": {
                    this.imageRes = R.mipmap.ic_allergen_16;
                    return;
                }
                case "17": {
                    this.imageRes = R.mipmap.ic_allergen_17;
                    return;
                }
                // An id outside 4 to 17, such as "3" or "18", leaves imageRes at 0.
                default: {
                    return;
                }
            }
        }
    }

    public String getDescription() {
        return this.description;
    }

    public String getImage() {
        return this.image;
    }

    public int getImageRes() {
        return this.imageRes;
    }

    public String getShortName() {
        return this.shortName;
    }

    public String getName() {
        return this.name;
    }

    private String description;
    private String id;
    private String image;
    private int imageRes;
    private String name;
    private String shortName;
}
