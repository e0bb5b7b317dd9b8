/*
 * Snapshot of a running cooking session: a status, a message, the time text, the elapsed time in
 * minutes and in milliseconds, the current step and its index, and a stopped flag. Readers get
 * everything through public final fields that are set only by the constructor.
 */
package events;

import app.recipe2.CookingStep;

/** State of the running cooking session; type is the status, subtitle the time text. */
public class SessionUpdateEvent {
    public final String status;
    public final String type;
    public final String message;
    public final String timeText;
    public final String subtitle;
    public final long elapsedMinutes;
    public final long elapsedMillis;
    public final int stepIndex;
    public final CookingStep step;
    public final boolean stopped;

    /**
     * status is copied into type and timeText into subtitle, so each pair always holds the same
     * value whichever name a subscriber reads.
     */
    public SessionUpdateEvent(String status, String message, String timeText, long elapsedMinutes, long elapsedMillis, int stepIndex, CookingStep step, boolean stopped) {
        this.status = status;
        this.type = status;
        this.message = message;
        this.timeText = timeText;
        this.subtitle = timeText;
        this.elapsedMinutes = elapsedMinutes;
        this.elapsedMillis = elapsedMillis;
        this.stepIndex = stepIndex;
        this.step = step;
        this.stopped = stopped;
    }
}
