/*
 * Event with a status, a message and the new integer servings value, all fixed once by the single
 * constructor.
 */
package events;

/** Posted when the servings of the shown recipe change. */
public class ServingsChangedEvent {
    public final String status;
    public final String message;
    public final int servings;

    public ServingsChangedEvent(String status, String message, int servings) {
        this.status = status;
        this.message = message;
        this.servings = servings;
    }
}
