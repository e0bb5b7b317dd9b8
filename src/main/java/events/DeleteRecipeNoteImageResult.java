/*
 * Holder of a final status and message, both assigned once when the object is constructed.
 */
package events;

/** Result of DeleteRecipeNoteImageRequest. */
public class DeleteRecipeNoteImageResult {
    public final String status;
    public final String message;

    public DeleteRecipeNoteImageResult(String status, String message) {
        this.status = status;
        this.message = message;
    }
}
