/*
 * Tick with a tag, a message, a time string and a float elapsed value, all assigned once in the
 * constructor.
 */
package events;

/** Tick of the preview animation; elapsed is in minutes. */
public class TimerTickEvent {
    public final String tag;
    public final String message;
    public final String time;
    public final float elapsed;

    public TimerTickEvent(String tag, String message, String time, float elapsed) {
        this.tag = tag;
        this.message = message;
        this.time = time;
        this.elapsed = elapsed;
    }
}
