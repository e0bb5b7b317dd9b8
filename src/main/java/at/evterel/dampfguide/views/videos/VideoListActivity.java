/*
 * Lists the videos of one category taken from RecipeCache, chosen by the "pos" extra that
 * VideoCategoryListActivity sends, and opens a player for the tapped video. Nothing is fetched
 * here, and pull-to-refresh is disabled. Each tap picks YoutubeVideoPlayerActivity or
 * LocalVideoPlayerActivity from the video's hasVideo flag and passes its URL as the "url" extra
 * that both players read.
 */
package at.evterel.dampfguide.views.videos;

import util.Logger;

import android.content.Intent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.recipe.Video;
import app.recipe.VideoCategory;
import app.ui.list.ImageTextAdapter;

import at.evterel.dampfguide.R;

import cache.RecipeCache;

import listeners.OnItemClickListener;

import java.util.ArrayList;

import ui.GuideBaseActivity;

public class VideoListActivity extends GuideBaseActivity {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private ImageTextAdapter videoAdapter;

    private VideoCategory selectedCategory = null;
    @Override
    protected String getHeaderTitle() {
        return  getString(R.string.videos_title);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_video_list;
    }

    @Override
    protected void initData() {
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
    }

    /**
     * When isYoutube is true, the YouTube player extracts a video id from path; otherwise the
     * local player parses path as a Uri and plays it.
     */
    private void launchPlayer(String path, boolean isYoutube) {
        Logger.debug("url:" + path + "; isYoutube:" + isYoutube);
        Intent intent = null;
        if (isYoutube) {
            intent = new Intent(getApplicationContext(), YoutubeVideoPlayerActivity.class);
        } else {
            intent = new Intent(getApplicationContext(), LocalVideoPlayerActivity.class);
        }
        intent.putExtra("url", path);
        startActivity(intent);
        overridePendingTransition(2130772028, 2130772031);
    }


    private void updateVideos(ArrayList<Video> videos) {
        if (videoAdapter != null) {
            videoAdapter.setItems(videos);
        }
    }

    @Override
    protected void setupListeners() {

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra defaults to 0, the first category; pos must be a valid index into
            // the cached category list.
            int pos = intent.getIntExtra("pos", 0);
            selectedCategory = RecipeCache.getInstance().getVideoCategories().get(pos);
            showSubtitle(selectedCategory.getName());
        }

        //setupSwipeRefreshListener
        swipeRefreshLayout.setColorSchemeResources(R.color.brand_primary, R.color.refresh_accent);
        // Only the colors are set; the gesture is turned off because this screen has no reload
        // action.
        swipeRefreshLayout.setEnabled(false);

        //setupListAdapter
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        setupAdapter();

        // selectedCategory stays null only when the activity had no intent.
        if(selectedCategory!=null){
            updateVideos(selectedCategory.getVideos());
        }
    }
    /**
     * Creates the adapter and attaches it only the first time, so repeat calls keep the same
     * adapter and click listener.
     */
    private void setupAdapter() {
        if (videoAdapter == null) {
            videoAdapter = new ImageTextAdapter();
            videoAdapter.setListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Reads the tapped item from the adapter's current list; its hasVideo flag
                    // sends it to the YouTube player.
                    launchPlayer(videoAdapter.getItems().get(position).getVideoUrl(), videoAdapter.getItems().get(position).hasVideo());
                }
            });
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(videoAdapter);
        }
    }

}
