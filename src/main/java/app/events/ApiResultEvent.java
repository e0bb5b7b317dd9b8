/*
 * Immutable result whose code field holds the status argument given to the constructor, alongside
 * a message.
 */
package app.events;

/** Result of VideoCategoryLoader. */
public class ApiResultEvent {
    public final String code;
    public final String message;

    public ApiResultEvent(String status, String message) {
        this.code = status;
        this.message = message;
    }
}
