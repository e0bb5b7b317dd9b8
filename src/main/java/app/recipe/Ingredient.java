/*
 * Parses an ingredient and, when servings is above 1, splits its amount per serving. The original
 * amount is kept as value and the divided amount replaces amount. Both are written back into the
 * given JSON object, which the instance keeps for scaleValue.
 */
package app.recipe;

import android.text.TextUtils;

import app.ui2.MiscUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Ingredient {
    public Ingredient(JSONObject json, int servings) {
        super();
        this.json=null;
        this.id="";
        this.name="";
        this.amountDisplayName="";
        this.value="";
        this.amount="";
        this.unit="";
        if(json == null) {
            return;
        }
        this.json = json;
        this.id=json.optString("id", "");
        this.name=json.optString("name", "");
        this.amountDisplayName=json.optString("amount_display_name", "");
        this.unit=json.optString("unit", "");
        this.amount=json.optString("amount", "");
        this.value=json.optString("value", "");
        if(TextUtils.isEmpty(this.value)) {
            // Without a value key, value takes the amount.
            this.value = this.amount;
        }
        // Example: amount "3" and servings 2 give value "3" and amount "1.5". Servings of 0 or 1
        // leave both untouched.
        if(!TextUtils.isEmpty(this.amount) && servings > 1) {
            // Keep the original amount as value and store the per-serving amount
            this.value = this.amount;
            double scaled = 0.0;
            try {
                // Branch order matters: "1.5" takes the dot branch, "1,5" the comma branch and
                // "1/2" the fraction branch. "1.5/2" reaches the dot branch and throws
                // NumberFormatException, which leaves amount and the JSON unchanged while value
                // already holds the amount.
                if(TextUtils.isDigitsOnly(this.amount)) {
                    scaled = ((double)Double.valueOf(this.amount)) / ((double)servings);
                }
                else if(this.amount.contains(".")) {
                    scaled = ((double)Double.valueOf(this.amount)) / ((double)servings);
                }
                else if(this.amount.contains(",") && !this.amount.contains(".")) {
                    scaled = ((double)Double.valueOf(this.amount.replace(",", "."))) / ((double)servings);
                }
                else if(this.amount.contains("/")) {
                    scaled = MiscUtils.parseFraction(this.amount) / ((double)servings);
                }
                // A string that matches no branch, such as "some", leaves scaled at 0.0, so amount
                // becomes "0.0".
                this.amount = String.valueOf(scaled);
                // The caller's object is rewritten, so building another Ingredient from it with
                // servings above 1 divides the already divided amount again.
                json.put("amount", this.amount);
                json.put("value", this.value);
            }
            catch(NumberFormatException e) {
                e.printStackTrace();
            }
            catch(JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getAmountDisplayName() {
        return this.amountDisplayName;
    }

    public String getName() {
        return this.name;
    }

    public String getUnit() {
        return this.unit;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Needs an instance built from non-null JSON, because the new value is also written into that
     * object; scaling always starts from the per-serving amount.
     */
    public void scaleValue(int factor) {
        this.value = MiscUtils.scaleAmount(this.amount, factor);
        try {
            this.json.put("value", this.value);
        }
        catch(JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "text:" + this.name + "; value:" + this.value;
    }

    private String amount;
    private String amountDisplayName;
    private String id;
    private JSONObject json;
    private String name;
    private String unit;
    private String value;
}
