/*
 * Holds a product's name, image and link read from JSON; null JSON or missing keys leave them as
 * empty strings.
 */
package app.recipe;

import org.json.JSONObject;

public class Product {

    private String name             = "";
    private String image            = "";
    private String link             = "";


    public Product(JSONObject json) {
        if (json == null) {
            return;
        }
        name    = json.optString("name", "");
        image   = json.optString("image", "");
        link    = json.optString("link", "");
    }

    public String getImage() {
        return (image);
    }
    public String getName() {   return (name);  }
    public String getLink() {
        return (link);
    }
}
