/*
 * Immutable result holding a status string and a message, both fixed at construction.
 */
package app.event;

/** Result of NewsLoader. */
public class NewsUpdateEvent {
    public final String status;
    public final String message;

    public NewsUpdateEvent(String status, String message) {
        this.status = status;
        this.message = message;
    }
}
