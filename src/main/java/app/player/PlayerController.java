/*
 * Declares a media player contract: lifecycle through prepare, start and release, seeking, volume,
 * speed and repeat control, state and buffering queries, decoder counters, a stats map, listener
 * registration, and setters for a callback and a track selector.
 */
package app.player;

import playback.PlayerListener;

import androidx.media3.common.t_2;
import androidx.media3.common.w_2;

import decoder.DecoderCounters;

import video.VideoPlayerCallback;

import java.util.Map;

public interface PlayerController {

    void prepare();
    
    void setVolume(float volume);

    void seekTo(long positionMs);

    long getCurrentPosition();

    t_2 getMediaItem();

    long getDuration();

    float getSpeed();

    float getVolume();

    int getPlaybackState();

    float getBufferedPercentage();

    void setRepeatMode(int repeatToggleModeOne);

    DecoderCounters getDecoderCounters();

    void addListener(PlayerEventListener listener);

    void removeListener(PlayerListener playerListener);

    boolean isPlaying();

    Map getStats();

    void release();

    void setTrackSelector(w_2 analyticsListener);

    void start();

    void setCallback(VideoPlayerCallback videoPlayerCallback);
}
