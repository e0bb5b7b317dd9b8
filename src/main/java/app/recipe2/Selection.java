/*
 * Holds one row of an ingredient selection. fromSource fills it from an Ingredient2 and sets state
 * 1, while fromEmpty records only a group name and sets state 0. Both return this, so creation and
 * filling can be chained.
 */
package app.recipe2;

import app.recipe.Ingredient2;
import app.recipe.IngredientGroup2;

public class Selection {
    private String description;
    private String detail;

    private String amountDisplayName;

    private String name;
    private int state;

    /**
     * Every string starts as "" and the state as 0, which is also fromEmpty's state.
     */
    public Selection() {
        String str = "";
        this.name = str;
        this.amountDisplayName = str;
        this.description = str;
        this.detail = str;
        this.state = 0;
    }

    /**
     * The ingredient's amount display name goes into amountDisplayName, its value into description
     * and its unit into detail. State 1 marks a filled entry.
     */
    public Selection fromSource(Ingredient2 source) {
        this.name = source.getName();
        this.amountDisplayName = source.getAmountDisplayName();
        this.description = source.getValue();
        this.detail = source.getUnit();
        this.state = 1;
        return this;
    }

    /**
     * Only name and state change. A reused object keeps its earlier amount, description and
     * detail, and a new one keeps "".
     */
    public Selection fromEmpty(IngredientGroup2 source) {
        this.name = source.getName();
        this.state = 0;
        return this;
    }

    public String getAmountDisplayName() {
        return this.amountDisplayName;
    }

    public String getName() {
        return this.name;
    }

    public int getState() {
        return this.state;
    }

    public String getDetail() {
        return this.detail;
    }

    public String getDescription() {
        return this.description;
    }
}
