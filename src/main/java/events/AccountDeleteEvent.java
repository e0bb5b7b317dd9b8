/*
 * Result pairing a code with a message; the constructor stores its status argument as code.
 */
package events;

/** Result of ChangeEmailRequest. */
public class AccountDeleteEvent {
    public final String code;
    public final String message;

    public AccountDeleteEvent(String status, String message) {
        this.code = status;
        this.message = message;
    }
}
