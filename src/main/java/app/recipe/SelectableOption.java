/*
 * Pairs a key and a display title with a drawable picked from the key, plus a selection flag the
 * caller sets. Key "1" maps to the room icon, "2" to water and "3" to warning.
 */
package app.recipe;

import at.evterel.dampfguide.R;

public class SelectableOption {
    private String key;
    private String title;
    /**
     * Stays 0 when the key is none of the three cases.
     */
    private int resId = 0;
    private boolean selected = false;
    public SelectableOption(String key, String title) {
        this.key = key;
        this.title = title;
        // A null key throws NullPointerException here, since a switch on a String dereferences it.
        switch (key) {
            case "1":
                resId = R.drawable.ic_room;
                break;
            case "2":
                resId = R.drawable.ic_water;
                break;
            case "3":
                resId = R.drawable.ic_warning;
                break;
        }
    }

    public String getKey() {
        return key;
    }

    public int getResId() {
        return resId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
