/*
 * Pairs a name with a list of Uri items. It stores the given list itself, so later changes to that
 * list show here.
 */
package app.recipe2;

import android.net.Uri;

import java.util.ArrayList;

public class RecipeGroup {

    private ArrayList list;
    /**
     * The constructor always replaces this default, even with null.
     */
    private String name = "";

    public RecipeGroup(String name, ArrayList items) {
        new ArrayList();
        this.name = name;
        this.list = items;
    }

    public ArrayList<Uri> getList() {
        return this.list;
    }

    public String getName() {
        return this.name;
    }
}
