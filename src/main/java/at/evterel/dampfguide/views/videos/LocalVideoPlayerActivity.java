package at.evterel.dampfguide.views.videos;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import at.evterel.dampfguide.R;

import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.listener.VideoControlsVisibilityListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.devbrackets.android.exomedia.ui.widget.controls.DefaultVideoControls;

import ui.GuideBaseActivity;

/**
 * class for playing local video
 */
public class LocalVideoPlayerActivity extends GuideBaseActivity implements OnPreparedListener {

    /**
     * Playback is started from onPrepared, so media only plays once the view reports it is ready.
     */
    private VideoView videoView;
    DefaultVideoControls videoControls;
    private SystemUiListener visibilityListener = new SystemUiListener();

    /**
     * getStringExtra may overwrite this with null when no extra is passed; the TextUtils.isEmpty
     * check below covers both null and empty.
     */
    private String url = "";


    @Override
    protected String getHeaderTitle() {
        return null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_local_video_player;
    }

    @Override
    protected void initData() {
        videoView = findViewById(R.id.video_view);
    }

    @Override
    public void onPrepared() {
        // Starts automatically as soon as the media is ready, with no tap on play needed.
        videoView.start();
    }

    @Override
    protected void setupListeners() {

        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("url");
        }

        setupSystemUiListener();

        //Initialize the video view
        videoView.setOnPreparedListener(this);
        // This cast assumes the view's controls are DefaultVideoControls; the null check covers a
        // view without controls.
        videoControls = (DefaultVideoControls) videoView.getVideoControls();
        if (videoControls != null) {
            videoControls.setVisibilityListener(new VideoControlsListener());
        }
        // With a null or empty url no media is set and the view stays empty.
        if (!TextUtils.isEmpty(url)){
            videoView.setMedia(Uri.parse(url));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        final View decorView = getWindow().getDecorView();
        if (decorView != null) {
            // Resets the decor view to SYSTEM_UI_FLAG_VISIBLE (0), clearing the hide and layout
            // flags set while this screen was shown.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }

    }

    /**
     * Sets up the {@link #visibilityListener} to listen to the System UI events
     */
    private void setupSystemUiListener() {
        final View decorView = getWindow().getDecorView();
        if (decorView != null) {
            //Default the system ui to be visible
            decorView.setSystemUiVisibility(getVisibleUiFlags());
            //Listen for changes to the System ui's visibility
            decorView.setOnSystemUiVisibilityChangeListener(visibilityListener);
        }
    }

    /**
     * The listener used to perform some actions based on changes to the System UI and our UI visibility
     */
    private class SystemUiListener implements View.OnSystemUiVisibilityChangeListener {
        /**
         * Last flags reported by the system; 0 means nothing is hidden. VideoControlsListener
         * reads this to avoid re-applying the visible flags.
         */
        private int visibility = 0;

        @Override
        public void onSystemUiVisibilityChange(int visibility) {
            // Stored before the check so onControlsShown always sees the latest reported state.
            this.visibility = visibility;

            // If the fullscreen flag is not set, the system ui is visible
            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 && videoControls != null) {
                //Show the controls whenever the system ui becomes visible
                videoControls.show();
            }
        }
    }

    /**
     * The listener used to determine when the {@link DefaultVideoControls} are being shown/hidden so that the corresponding
     * System UI visibility will match
     */
     private class VideoControlsListener implements VideoControlsVisibilityListener {
        @Override
        public void onControlsHidden() {
            // Hiding the controls also hides the bars, so both disappear together.
            hideSystemUi();
        }

        @Override
        public void onControlsShown() {
            //Only show the system ui if its currently hidden (we don't want to constantly show it)
            if (visibilityListener.visibility != 0) {
                showSystemUi();
            }
        }
    }

    /**
     * Retrieves the appropriate hidden UI flags used to hide the System UI
     *
     * @return The Hiding UI flags
     */
    private int getHiddenUiFlags() {
        // Visible flags plus LOW_PROFILE, HIDE_NAVIGATION and FULLSCREEN. The LAYOUT_* flags are
        // shared with getVisibleUiFlags so the content layout does not jump when the bars toggle.
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
    }

    /**
     * Retrieves the appropriate flags for visible UI
     *
     * @return The flags for the visible UI
     */
    private int getVisibleUiFlags() {
        // These keep the content laid out behind the bars even while the bars are shown.
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    }

    private void hideSystemUi() {
        setSystemUiHidden(true);
    }

    private void showSystemUi() {
        setSystemUiHidden(false);
    }

    /**
     * The only place that switches between the hidden and visible flag sets.
     */
    private void setSystemUiHidden(boolean isHidden) {
        final View decorView = getWindow().getDecorView();
        if (decorView != null) {
            decorView.setSystemUiVisibility(isHidden ? getHiddenUiFlags() : getVisibleUiFlags());
        }
    }

}
