// Stand-in for ExoMedia (5.0.0 is served but needs media3 1.1.0, which no registry here serves):
// the platform VideoView centred in a RelativeLayout, with DefaultVideoControls along the bottom
// that a tap on the video shows.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.controls.DefaultVideoControls;

public class VideoView extends RelativeLayout {
    private final android.widget.VideoView video;
    private final DefaultVideoControls controls;
    private OnPreparedListener preparedListener;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Playback runs on the platform VideoView here, unlike ExoMedia's VideoView, which plays
        // through ExoPlayer.
        video = new android.widget.VideoView(context);
        LayoutParams videoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        videoParams.addRule(CENTER_IN_PARENT);
        addView(video, videoParams);
        video.setOnPreparedListener(player -> {
            if (preparedListener != null) {
                preparedListener.onPrepared();
            }
        });
        controls = new DefaultVideoControls(context, this);
        LayoutParams controlsParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        controlsParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(controls, controlsParams);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public DefaultVideoControls getVideoControls() {
        return controls;
    }

    public void setMedia(Uri uri) {
        video.setVideoURI(uri);
    }

    public void start() {
        video.start();
        controls.show();
    }

    public void pause() {
        video.pause();
    }

    public boolean isPlaying() {
        return video.isPlaying();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            controls.show();
        }
        return false;
    }
}
