/*
 * Lists eleven playback states, declared in order from IDLE to ERROR.
 */
package player;

public enum PlaybackState {
    IDLE,
    PREPARING,
    BUFFERING,
    SEEKING,
    READY,
    PLAYING,
    PAUSED,
    COMPLETED,
    STOPPED,
    RELEASED,
    ERROR;
}
