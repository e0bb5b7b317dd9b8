/*
 * Result with a code and a message; the status passed to the constructor is kept as code.
 */
package events;

/** Result of DeleteRecipeCommentImageRequest. */
public class DeleteRecipeCommentImageResult {
    public final String code;
    public final String message;

    public DeleteRecipeCommentImageResult(String status, String message) {
        this.code = status;
        this.message = message;
    }
}
