/*
 * Holds a recipe list for a RecyclerView adapter plus a second list narrowed by search text, and
 * getItems hands the adapter whichever one is current. filter rebuilds the narrowed list from the
 * full one and notifies the adapter. setItems swaps the full list and drops the narrowing without
 * notifying, so the caller must refresh the adapter after it.
 */
package app.filter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.recipe.Recipe2;
import app.recipe.Recipe3;

/**
 * The items of a recipe list adapter, narrowed by a search text. getItems() is the whole list
 * while no text is set, otherwise the items whose name contains the text (case ignored).
 * setItems drops the search; filter sets it and refreshes the adapter.
 */
public class FilterableList<T> {
    private final RecyclerView.Adapter adapter;
    private ArrayList<T> items;
    /**
     * Null means no search is active, while an empty list means a search matched nothing.
     */
    private ArrayList<T> filtered = null;

    public FilterableList(Context context, RecyclerView.Adapter adapter, ArrayList<T> items) {
        this.adapter = adapter;
        this.items = items;
    }

    public void setItems(ArrayList<T> items) {
        this.items = items;
        this.filtered = null;
    }

    public ArrayList<T> getItems() {
        return filtered != null ? filtered : items;
    }

    public boolean isFiltered() {
        return filtered != null;
    }

    public void filter(String text) {
        if (text == null || text.trim().isEmpty()) {
            filtered = null;
        } else {
            // The item name is lowercased too, so "Pasta" matches a search for " ASt ".
            String query = text.trim().toLowerCase();
            filtered = new ArrayList<>();
            for (T item : items) {
                // Items must be Recipe2 or Recipe3, because anything else fails the cast.
                String name = item instanceof Recipe2 ? ((Recipe2) item).getName() : ((Recipe3) item).getName();
                if (name != null && name.toLowerCase().contains(query)) {
                    filtered.add(item);
                }
            }
        }
        // The adapter is told to redraw even when the search was cleared.
        adapter.notifyDataSetChanged();
    }
}
