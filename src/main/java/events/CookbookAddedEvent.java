/*
 * Result whose status and code fields both hold the constructor's status argument, alongside a
 * message.
 */
package events;

/** Result of AddRecipeToCookbookRequest. */
public class CookbookAddedEvent {
    public final String status;
    public final String code;
    public final String message;

    public CookbookAddedEvent(String status, String message) {
        this.status = status;
        this.code = status;
        this.message = message;
    }
}
