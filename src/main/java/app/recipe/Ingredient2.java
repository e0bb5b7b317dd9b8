/*
 * Reads one ingredient from a recipe's JSON for a given number of people and writes its changes
 * back into that same object. The constructor splits a total amount into a per-person amount when
 * people is above one. getValue scales amount to people on first read, scaleValue rescales for
 * another count, and toggleStatus flips a checked flag; each of them puts its result into the
 * shared JSON. Scaling goes through MiscUtils. The object must have been built from a non-null
 * JSON before scaleValue or toggleStatus write to it.
 */
package app.recipe;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui2.MiscUtils;
import util.Logger;

public class Ingredient2 {

    /**
     * The caller's object, kept by reference; every change below is written into it.
     */
    private JSONObject json = null;

    private String id = "";
    private String name = "";
    private String amountDisplayName = "";
    /**
     * Number of people the amounts are read for; it stays 0 when the object is null.
     */
    private int people = 0;
    private String value = "";
    /**
     * Base amount that value is scaled from.
     */
    private String amount = "";
    private String unit = "";
    /**
     * toggleStatus compares it only against "0"; it defaults to "0".
     */
    private String status = "0";
    /**
     * Index the ingredient had in its source list; it is also stored into the JSON as originalPos.
     */
    private int originalPos = 0;

    /**
     * Wraps and writes into the given JSON object: it may rewrite amount and value and adds
     * originalPos, so the caller's object carries these afterwards. A null object leaves the
     * defaults and json null.
     */
    public Ingredient2(int mOriginalPos, JSONObject object, int mPeople) {
        if (object == null) {
            return;
        }
        people = mPeople;

        json = object;
        originalPos = mOriginalPos;

        id = object.optString("id", "");
        name = object.optString("name", "");
        // On Android, optString hands back the text "null" for a JSON null rather than the
        // default, so it is blanked here.
        if ("null".equals(name)) {
            name = "";
        }
        amountDisplayName = object.optString("amount_display_name", "");
        if ("null".equals(amountDisplayName)) {
            amountDisplayName = "";
        }
        amount = object.optString("amount", "");
        value = object.optString("value", "");
        // Without a stored value, keep the total as value and store the amount per person
        if (!TextUtils.isEmpty(amount) && TextUtils.isEmpty(value) && people > 1) {
            value = amount;
            double d1 = 0;
            try {
                // Parsing order is plain digits, then any dot, then a comma read as a decimal
                // point ("1,5" gives 1.5), then a fraction. Text matching none leaves d1 at 0, so
                // amount becomes "0.0". For example, "300" for 3 people stores value "300" and
                // amount "100.0".
                if (TextUtils.isDigitsOnly(amount)) {
                    d1 = Double.valueOf(amount);
                } else if (amount.contains(".")) {
                    d1 = Double.valueOf(amount);
                } else if (amount.contains(",") && !amount.contains(".")) {
                    d1 = Double.valueOf(amount.replace(",", "."));
                } else if (amount.contains("/")) {
                    d1 = MiscUtils.parseFraction(amount);
                }
                // people is above 1 on this path, so the division never divides by zero; for
                // example, "1,5" for 2 people gives d1 0.75 and amount "0.75".
                d1 = d1 / people;
                amount = String.valueOf(d1);
                // Written back so the caller's object holds the total under value and the
                // per-person share under amount.
                object.put("amount", amount);
                object.put("value", value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Any stored value is replaced by amount here.
            value = amount;
        }
        unit = object.optString("unit", "");
        if ("null".equals(unit)) {
            unit = "";
        }

        status = object.optString("status", "0");

        try {
            // originalPos is written on every non-null construction, even when nothing was scaled.
            json.put("originalPos", originalPos);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getAmountDisplayName() {
        return amountDisplayName;
    }

    public JSONObject getJson() {
        return json;
    }

    public int getOriginalPos() {
        return originalPos;
    }

    public String getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public String getUnit() {
        return unit;
    }

    public String getValue() {
        // Logs all three inputs of the check below on each call.
        Logger.d("defaultValue: " + amount + "; value: " + value + "; people: " + people);
        // A value equal to amount means it has not been scaled yet, so it is scaled to people on
        // read.
        if (!TextUtils.isEmpty(amount)) {
            // A value that differs from amount is returned as stored; for example, "300" for 3
            // people keeps value "300" against amount "100.0" and is not rescaled.
            if (value.equals(amount)) {
                scaleValue(people);
            }
        }
        return value;
    }

    /**
     * newValue is a number of people; the result replaces value both here and in the JSON.
     */
    public void scaleValue(int newValue) {
        // Scales from amount each time, so repeated calls never compound.
        value = MiscUtils.scaleAmount(amount, newValue);

        try {
            json.put("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void toggleStatus() {
        // Any status other than "0", such as "1" or "2", becomes "0"; only "0" becomes "1".
        status = status.equals("0") ? "1" : "0";
        try {
            // Stored in the JSON so the checked state travels with the caller's object.
            json.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
