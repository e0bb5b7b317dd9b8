/*
 * Status and message pair, set once by the constructor and read through public final fields.
 */
package events;

/** Result of RecipeQuickListLoader. */
public class RecipeActionEvent {
    public final String status;
    public final String message;

    public RecipeActionEvent(String status, String message) {
        this.status = status;
        this.message = message;
    }
}
