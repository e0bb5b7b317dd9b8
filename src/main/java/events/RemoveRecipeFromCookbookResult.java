/*
 * Result holding a code, a message and a data string, with the constructor's status argument
 * stored as code.
 */
package events;

/** Result of RemoveRecipeFromCookbookRequest; data is the recipe id. */
public class RemoveRecipeFromCookbookResult {
    public final String code;
    public final String message;
    public final String data;

    public RemoveRecipeFromCookbookResult(String status, String message, String data) {
        this.code = status;
        this.message = message;
        this.data = data;
    }
}
