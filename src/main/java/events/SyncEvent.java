/*
 * Result holding a code and a message; the constructor's status argument is stored as code.
 */
package events;

/** Result of UpdatePasswordRequest. */
public class SyncEvent {
    public final String code;
    public final String message;

    public SyncEvent(String status, String message) {
        this.code = status;
        this.message = message;
    }
}
