// Stand-in for ExoMedia (5.0.0 is served but needs media3 1.1.0, which no registry here serves):
// a play/pause button over the bottom of a VideoView that hides itself 3 s after it was shown.
package com.devbrackets.android.exomedia.ui.widget.controls;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.devbrackets.android.exomedia.ui.listener.VideoControlsVisibilityListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;

public class DefaultVideoControls extends LinearLayout {
    private static final long HIDE_DELAY_MS = 3000;

    private final VideoView videoView;
    private final ImageButton playPause;
    private VideoControlsVisibilityListener visibilityListener;
    private final Runnable hide = this::hide;

    public DefaultVideoControls(Context context, VideoView videoView) {
        super(context);
        this.videoView = videoView;
        setGravity(Gravity.CENTER);
        setBackgroundColor(0x80000000);
        // Only a play/pause button is built, unlike ExoMedia's DefaultVideoControls, which also
        // show a seek bar and the current and total time.
        playPause = new ImageButton(context);
        playPause.setBackgroundColor(Color.TRANSPARENT);
        playPause.setOnClickListener(v -> {
            if (videoView.isPlaying()) {
                videoView.pause();
            } else {
                videoView.start();
            }
            show();
        });
        addView(playPause);
        updatePlayPause();
    }

    public void setVisibilityListener(VideoControlsVisibilityListener listener) {
        visibilityListener = listener;
    }

    /** Shows the controls (and tells the listener), then hides them again after a while. */
    public void show() {
        updatePlayPause();
        removeCallbacks(hide);
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            if (visibilityListener != null) {
                visibilityListener.onControlsShown();
            }
        }
        postDelayed(hide, HIDE_DELAY_MS);
    }

    void hide() {
        removeCallbacks(hide);
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            if (visibilityListener != null) {
                visibilityListener.onControlsHidden();
            }
        }
    }

    void updatePlayPause() {
        playPause.setImageResource(videoView.isPlaying()
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }
}
