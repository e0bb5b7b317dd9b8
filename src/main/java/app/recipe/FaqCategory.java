/*
 * Parses a named FAQ group; its faqs array becomes a list of Faq objects in array order.
 */
package app.recipe;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaqCategory {
    public FaqCategory(JSONObject json) {
        super();
        this.id="";
        this.name="";
        this.faqs=new ArrayList();
        if(json == null) {
            return;
        }
        this.id=json.optString("id", "");
        this.name=json.optString("name", "");
        JSONArray array = json.optJSONArray("faqs");
        if(array != null) {
            int count = array.length();
            for(int i = 0; i < count; ++i) {
                // A non-object element gives null from optJSONObject, and Faq turns that into an
                // entry with empty defaults; the element is not skipped.
                Faq faq = new Faq(array.optJSONObject(i));
                this.faqs.add(faq);
            }
        }
    }

    public ArrayList getFaqs() {
        return this.faqs;
    }

    public String getName() {
        return this.name;
    }

    private ArrayList faqs;
    private String id;
    private String name;
}
