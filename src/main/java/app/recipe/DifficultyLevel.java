/*
 * Pairs a key and a display title with a drawable picked from the key, plus a selection flag the
 * caller sets. Keys "1", "2" and "3" map to the three health icons, and any other key leaves resId
 * at 0.
 */
package app.recipe;

import at.evterel.dampfguide.R;

public class DifficultyLevel {
    private String key;
    private String title;
    /**
     * A value of 0 means no icon, and it stays 0 when the switch matches no case.
     */
    private int resId = 0;
    private boolean selected = false;
    public DifficultyLevel(String key, String title) {
        this.key = key;
        this.title = title;
        // key must not be null, because a switch on a null String throws NullPointerException.
        switch (key) {
            case "1":
                resId = R.drawable.ic_health_1;
                break;
            case "2":
                resId = R.drawable.ic_health_2;
                break;
            case "3":
                resId = R.drawable.ic_health_3;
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
