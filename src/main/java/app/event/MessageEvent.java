/*
 * Immutable pair of a status string and a message, fixed at construction; code always holds the
 * same string as status.
 */
package app.event;

/** Result of AllergenLoader. */
public class MessageEvent {
    public final String status;
    public final String code;
    public final String message;

    public MessageEvent(String status, String message) {
        this.status = status;
        this.code = status;
        this.message = message;
    }
}
