/*
 * Result with a message and the constructor's status argument stored twice, in code and in status,
 * so either field reads the same.
 */
package events;

/** Result of UserDetailsLoader; code and status are the result code. */
public class ProfileUpdateEvent {
    public final String code;
    public final String status;
    public final String message;

    public ProfileUpdateEvent(String status, String message) {
        this.code = status;
        this.status = status;
        this.message = message;
    }
}
