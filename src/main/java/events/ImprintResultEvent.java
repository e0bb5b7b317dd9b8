/*
 * Result bundling a status, a message and a content string, each assigned exactly once in the
 * constructor.
 */
package events;

/** Result of ImprintLoader with the imprint text. */
public class ImprintResultEvent {
    public final String status;
    public final String message;
    public final String content;

    public ImprintResultEvent(String status, String message, String content) {
        this.status = status;
        this.message = message;
        this.content = content;
    }
}
