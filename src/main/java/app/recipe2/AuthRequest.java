/*
 * Carries an id and token pair. It serialises both into a JSON object and builds a request URL
 * from BillingSkus.BASE_URL and the id.
 */
package app.recipe2;

import billing.BillingSkus;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthRequest {

    private String id;
    private String token;

    public AuthRequest(String id, String token) {
        this.id = id;
        this.token = token;
    }

    public String getToken() {
        return this.token;
    }

    public JSONObject toJson() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("id", this.id);
            jSONObject.put("token", this.token);
        } catch (JSONException e) {
            // A JSONException is only printed, so the object is still returned with the keys added
            // before the failure.
            e.printStackTrace();
        }
        return jSONObject;
    }

    public String getUrl() {
        // The id is appended as it is, with no separator added.
        return BillingSkus.BASE_URL + this.id;
    }
}
