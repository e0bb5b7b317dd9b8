/*
 * Result bundling a status, a message and a content string, each fixed when the event is created.
 */
package events;

/** Result of TermsOfServiceLoader with the terms text. */
public class TosResultEvent {
    public final String status;
    public final String message;
    public final String content;

    public TosResultEvent(String status, String message, String content) {
        this.status = status;
        this.message = message;
        this.content = content;
    }
}
