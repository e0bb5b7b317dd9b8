/*
 * Callback interface whose single method receives the PlaybackState reported on each change.
 */
package player;

public interface PlaybackStateListener {

    void onStateChanged(PlaybackState state);
}
