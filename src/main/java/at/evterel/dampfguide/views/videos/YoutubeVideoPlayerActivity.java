/*
 * Plays one YouTube video whose link arrives as the "url" extra, using the android-youtube-player
 * library. onCreate reads the extra, and initPlayer then makes the player view observe the
 * activity lifecycle. It initializes the view by hand with iframe options that enable controls and
 * the fullscreen button, and loads the id taken from the link once the player is ready. Fullscreen
 * swaps the player view for the library's fullscreen view inside a separate container and forces
 * landscape until exit. onDestroy releases the player view.
 */
package at.evterel.dampfguide.views.videos;

import util.Logger;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import at.evterel.dampfguide.R;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.FullscreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * class to play a video from youtube library
 */
public class YoutubeVideoPlayerActivity extends AppCompatActivity {

    /**
     * Assigned in initPlayer and released in onDestroy.
     */
    private YouTubePlayerView playerView = null;
    private FrameLayout fullscreenContainer;
    private String url = "";
    /**
     * Set only after a video has been loaded, so it stays null when the url is empty.
     */
    private YouTubePlayer youTubePlayer;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Applies the exit transition after the activity finishes.
        overridePendingTransition(2130772027, 2130772032);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_player);
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("url");
        }
        initPlayer();
    }

    @Override
    protected void onDestroy() {
        playerView.release();
        super.onDestroy();
    }

    private void initPlayer(){
        playerView = findViewById(R.id.youtube_player_view);
        fullscreenContainer = findViewById(R.id.full_screen_view_container);
        //add this as lifecycle-observer
        getLifecycle().addObserver(playerView);
        // Automatic initialization has to be off for the manual initialize call below to take
        // custom IFramePlayerOptions.
        playerView.setEnableAutomaticInitialization(false);
        playerView.initialize(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(YouTubePlayer youTubePlayer) {
                // For example, "…watch?v=abc123" yields "abc123" (8 is the length of "watch?v="),
                // and "…youtu.be/abc123" yields "abc123" (9 is the length of "youtu.be/"). Any
                // other text is used unchanged, so a bare video id also works.
                String id = url;
                if(!TextUtils.isEmpty(url)) {
                    // extract the video id from the url
                    if (url.contains("watch?v=")) {
                        id = url.substring(url.indexOf("watch?v=")+8, url.length());
                    } else if (url.contains("youtu.be/")) {
                        id = url.substring(url.indexOf("youtu.be/")+9, url.length());
                    }
                    Logger.debug("path:"+id);
                    // Starts playback at 0 seconds; nothing is loaded when the url is empty.
                    youTubePlayer.loadVideo(id, 0.0F);
                    YoutubeVideoPlayerActivity.this.youTubePlayer = youTubePlayer;
                }
            }
        }, new IFramePlayerOptions.Builder().controls(1).fullscreen(1).build());

        //Fullscreen settings
        playerView.addFullscreenListener(new FullscreenListener() {
            @Override
            public void onEnterFullscreen(View fullscreenView, Function0<Unit> exitFullscreen) {
                // hide the player view
                playerView.setVisibility(View.GONE);

                // show the fullscreen view in the fullscreen container
                fullscreenContainer.setVisibility(View.VISIBLE);
                // The library supplies the view to show in fullscreen; it lives in the container
                // only until onExitFullscreen removes it.
                fullscreenContainer.addView(fullscreenView);

                // switch to landscape while in fullscreen
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            @Override
            public void onExitFullscreen() {
                // show the player view again
                playerView.setVisibility(View.VISIBLE);

                // we hide the fullscreen container
                fullscreenContainer.setVisibility(View.GONE);
                // Emptying the container on exit means the next onEnterFullscreen adds its view to
                // an empty container.
                fullscreenContainer.removeAllViews();

                // we set orientation back to SCREEN_ORIENTATION_UNSPECIFIED to reset the original orientation
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        });
    }


}
