/*
 * Records an id, a token and purchase and expiry timestamps. It serialises all four to JSON and
 * reports whether a usable token is present.
 */
package app.recipe2;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Subscription {
    private long expiryDate;
    private String id;
    private long purchasedDate;
    private String token;

    public Subscription(String id, String token, long purchased, long expires) {
        this.id = id;
        this.token = token;
        this.purchasedDate = purchased;
        this.expiryDate = expires;
    }

    public String getId() {
        return this.id;
    }

    public JSONObject toJson() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("id", this.id);
            jSONObject.put("token", this.token);
            jSONObject.put("purchasedDate", this.purchasedDate);
            jSONObject.put("expiryDate", this.expiryDate);
        } catch (JSONException e) {
            // A JSONException is only printed, and the object is returned with the keys added
            // before it.
            e.printStackTrace();
        }
        return jSONObject;
    }

    public String getToken() {
        return this.token;
    }

    public long getPurchasedDate() {
        return this.purchasedDate;
    }

    public boolean hasToken() {
        // null, "" and the literal four-letter text "null" all count as no token.
        return !TextUtils.isEmpty(this.token) && !"null".equals(this.token);
    }
}
