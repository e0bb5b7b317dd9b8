/*
 * Result carrying a Recipe2 with a status and a message. The status argument fills both status and
 * code, so readers may use either.
 */
package events;

import app.recipe.Recipe2;

/** Result of RecipeLoader with the loaded recipe. */
public class RecipeEvent {
    public final String status;
    public final String code;
    public final String message;
    public final Recipe2 recipe;

    public RecipeEvent(String status, String message, Recipe2 recipe) {
        this.status = status;
        this.code = status;
        this.message = message;
        this.recipe = recipe;
    }
}
