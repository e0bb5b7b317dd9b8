/*
 * Result with a code and a message; the status argument passed in becomes code.
 */
package events;

/** Result of RecipeCommentLoader. */
public class FetchCommentsRequest {
    public final String code;
    public final String message;

    public FetchCommentsRequest(String status, String message) {
        this.code = status;
        this.message = message;
    }
}
