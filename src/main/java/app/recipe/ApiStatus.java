/*
 * Holds the status, code, title and detail strings of a JSON status object. Each defaults to empty
 * when the object or its key is missing.
 */
package app.recipe;

import org.json.JSONObject;

public class ApiStatus {
    public ApiStatus(JSONObject json) {
        super();
        this.status="";
        this.code="";
        this.title="";
        this.detail="";
        // With a null object all four fields keep their empty defaults and never become null.
        if(json == null) {
            return;
        }
        this.status=json.optString("status", "");
        this.code=json.optString("code", "");
        this.title=json.optString("title", "");
        this.detail=json.optString("detail", "");
    }

    public String getCode() {
        return this.code;
    }

    public String getTitle() {
        return this.title;
    }

    private String code;
    private String detail;
    private String status;
    private String title;
}
