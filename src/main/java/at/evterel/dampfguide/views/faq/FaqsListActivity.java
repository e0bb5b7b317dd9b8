/*
 * Shows the FAQs of one cached category and opens the media attached to a question or an answer.
 * The category is looked up in RecipeCache through the "pos" extra set by
 * FaqCategoriesListActivity. Its name becomes the subtitle and its FAQs fill the list, and nothing
 * is fetched here. A media action on a row opens a video player or an image viewer, depending on
 * what that side of the FAQ holds.
 */
package at.evterel.dampfguide.views.faq;

import android.content.Intent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.recipe.Faq;
import app.recipe.FaqCategory;
import app.ui.list.ListItemAdapter;

import at.evterel.dampfguide.R;
import at.evterel.dampfguide.views.videos.LocalVideoPlayerActivity;
import at.evterel.dampfguide.views.videos.YoutubeVideoPlayerActivity;

import cache.RecipeCache;

import java.util.ArrayList;

import preview.MediaViewer;

import ui.GuideBaseActivity;

/**
 * activity showing faq
 */
public class FaqsListActivity extends GuideBaseActivity {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ListItemAdapter adapter;

    private FaqCategory category = null;

    @Override
    protected void initData() {
        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);
    }

    @Override
    protected String getHeaderTitle() {
        return getString(R.string.faq_title);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_faq_list;
    }

    @Override
    protected void setupListeners() {
        // Pull-to-refresh is switched off because this screen only reads data already in the
        // cache.
        refreshLayout.setEnabled(false);

        Intent i = getIntent();
        if (i != null) {
            // Falls back to the first category when the intent carries no "pos" extra.
            int pos = i.getIntExtra("pos", 0);
            category = RecipeCache.getInstance().getFaqCategories().get(pos);
            showSubtitle(category.getName());
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        setupAdapter();

        // category stays null when there is no intent, which leaves the list empty.
        if (category != null) showItems(category.getFaqs());
    }

    private void setupAdapter() {
        if (adapter == null) {
            adapter = new ListItemAdapter();
            adapter.setActionListener(new ListItemAdapter.OnItemActionListener() {
                @Override
                public void onItemAction(int position, int action) {
                    // action 0 refers to the question media, anything else to the answer media
                    boolean itemHasVideo = action == 0 ? adapter.getItems().get(position).hasQuestionVideo() : adapter.getItems().get(position).hasAnswerVideo();
                    // The && short-circuits, so a side without a video is never treated as
                    // external.
                    boolean isExternalVideo = itemHasVideo && (action == 0 ? adapter.getItems().get(position).isQuestionFromUrl() : adapter.getItems().get(position).isAnswerFromUrl());
                    // For the chosen side, the video URL is used when that side has a video,
                    // otherwise its image.
                    String item = action == 0 ? itemHasVideo ? adapter.getItems().get(position).getQuestionVideoUrl() : adapter.getItems().get(position).getQuestionImage() : itemHasVideo ? adapter.getItems().get(position).getAnswerVideoUrl() : adapter.getItems().get(position).getAnswerImage();

                    // Example: action 1 on an FAQ whose answer has a video from a URL takes the
                    // answer video URL and opens the YouTube player; with no answer video, the
                    // answer image opens in MediaViewer.
                    if (itemHasVideo) {
                        startVideoPlayer(item, isExternalVideo);
                    } else {
                        new MediaViewer(FaqsListActivity.this).show(item);
                    }
                }
            });
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
        }
    }

    private void startVideoPlayer(String src, boolean isExternal) {
        // Both player activities receive the source under the "url" extra; only the target class
        // depends on isExternal.
        Intent i = isExternal ? new Intent(getApplicationContext(), YoutubeVideoPlayerActivity.class) : new Intent(getApplicationContext(), LocalVideoPlayerActivity.class);
        i.putExtra("url", src);
        startActivity(i);
        overridePendingTransition(2130772028, 2130772031);
    }

    private void showItems(ArrayList<Faq> faqs) {
        if (adapter != null) {
            adapter.setItems(faqs);
        }
    }

}
