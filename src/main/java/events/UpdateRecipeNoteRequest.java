/*
 * Result whose status and code fields both hold the constructor's status argument, plus a message.
 */
package events;

/** Result of CookbookLoader. */
public class UpdateRecipeNoteRequest {
    public final String status;
    public final String code;
    public final String message;

    public UpdateRecipeNoteRequest(String status, String message) {
        this.status = status;
        this.code = status;
        this.message = message;
    }
}
