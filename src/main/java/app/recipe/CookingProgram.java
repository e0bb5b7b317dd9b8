/*
 * A named cooking program, built either directly from a name, description and icon resource, or
 * from JSON. The JSON form reads id, name and image and turns each steam_cookings element into an
 * Article step. It marks the program steamed when any step is scheduled.
 */
package app.recipe;

import at.evterel.dampfguide.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CookingProgram {
    /**
     * Id and image stay empty and there are no steps, so isSteamed is false until setSteamed is
     * called.
     */
    public CookingProgram(String name, String description, int iconRes) {
        super();
        this.id="";
        this.name="";
        this.description="";
        this.image="";
        // The placeholder icon is the default; only the first constructor replaces it.
        this.iconRes=R.mipmap.image_placeholder;
        this.steps=new ArrayList();
        this.steamed=false;
        this.name = name;
        this.description = description;
        this.iconRes = iconRes;
    }

    public String getImage() {
        return this.image;
    }

    public int getIconRes() {
        return this.iconRes;
    }

    public ArrayList<Article> getSteps() {
        return this.steps;
    }

    public String getName() {
        return this.name;
    }

    public String getDescription() {
        return this.description;
    }

    public boolean isSteamed() {
        return this.steamed;
    }

    public void setSteamed(boolean steamed) {
        this.steamed = steamed;
    }

    /**
     * The description is not read here and stays empty, and iconRes keeps the placeholder.
     */
    public CookingProgram(JSONObject json) {
        super();
        this.id="";
        this.name="";
        this.description="";
        this.image="";
        this.iconRes=R.mipmap.image_placeholder;
        this.steps=new ArrayList();
        this.steamed=false;
        if(json == null) {
            return;
        }
        this.id=json.optString("id", "");
        this.name=json.optString("name", "");
        this.image=json.optString("image", "");
        JSONArray array = json.optJSONArray("steam_cookings");
        if(array != null) {
            int count = array.length();
            for(int i = 0; i < count; ++i) {
                // Each Article compares its date with the session's last badge check, so steamed
                // reflects that check as it stood at construction time.
                Article article = new Article(array.optJSONObject(i));
                this.steps.add(article);
                if(article.isScheduled()) {
                    this.steamed = true;
                }
            }
        }
    }

    private String description;
    private int iconRes;
    private String id;
    private String image;
    private String name;
    boolean steamed;
    private ArrayList steps;
}
