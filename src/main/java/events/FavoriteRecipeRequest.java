/*
 * Holder of a code and a message; the constructor's status argument is stored as code.
 */
package events;

/** Result of posting a recipe rating. */
public class FavoriteRecipeRequest {
    public final String code;
    public final String message;

    public FavoriteRecipeRequest(String status, String message) {
        this.code = status;
        this.message = message;
    }
}
