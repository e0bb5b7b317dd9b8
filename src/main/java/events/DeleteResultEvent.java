/*
 * Status and message pair, fixed at construction and read through public final fields.
 */
package events;

/** Result of saving a recipe note. */
public class DeleteResultEvent {
    public final String status;
    public final String message;

    public DeleteResultEvent(String status, String message) {
        this.status = status;
        this.message = message;
    }
}
