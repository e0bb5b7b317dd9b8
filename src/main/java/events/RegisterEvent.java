/*
 * Holder of a status and a message, both final and assigned in the constructor.
 */
package events;

/** Result of the sign-up request. */
public class RegisterEvent {
    public final String status;
    public final String message;

    public RegisterEvent(String status, String message) {
        this.status = status;
        this.message = message;
    }
}
