/*
 * Tick carrying a status, a message and one frame index. The constructor copies that index into
 * both index and colorIndex, so the two always match.
 */
package events;

/** Tick of the running-session icon; index and colorIndex are the frame 0..4. */
public class ImageChangedEvent {
    public final String status;
    public final String message;
    public final int index;
    public final int colorIndex;

    public ImageChangedEvent(String status, String message, int index) {
        this.status = status;
        this.message = message;
        this.index = index;
        this.colorIndex = index;
    }
}
