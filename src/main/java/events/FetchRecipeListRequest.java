/*
 * Holder of a final status and a final message, both filled by its single constructor.
 */
package events;

/** Result of saving the oven feature name. */
public class FetchRecipeListRequest {
    public final String status;
    public final String message;

    public FetchRecipeListRequest(String status, String message) {
        this.status = status;
        this.message = message;
    }
}
