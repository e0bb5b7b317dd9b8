/*
 * Pair of status and message strings, set once by the constructor and never changed.
 */
package event;

/** Subscribed to by a screen; nothing in the app posts it. */
public class ErrorEvent {
    public final String status;
    public final String message;

    public ErrorEvent(String status, String message) {
        this.status = status;
        this.message = message;
    }
}
