/*
 * Result made of a status and a message, each set once in the constructor.
 */
package events;

/** Result of the contact form request. */
public class ContactResultEvent {
    public final String status;
    public final String message;

    public ContactResultEvent(String status, String message) {
        this.status = status;
        this.message = message;
    }
}
