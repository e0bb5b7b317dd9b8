/*
 * Result holding a code and a message; the constructor's status argument is stored as code.
 */
package events;

/** Result of RequestEmailChangeCodeRequest. */
public class EmailChangeEvent {
    public final String code;
    public final String message;

    public EmailChangeEvent(String status, String message) {
        this.code = status;
        this.message = message;
    }
}
