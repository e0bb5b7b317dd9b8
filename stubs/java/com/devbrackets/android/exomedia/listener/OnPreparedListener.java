// Stand-in for ExoMedia (5.0.0 is served but needs media3 1.1.0, which no registry here serves):
// told when the media of a VideoView is ready to play.
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {
    void onPrepared();
}
