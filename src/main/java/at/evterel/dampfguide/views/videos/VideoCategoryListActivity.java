/*
 * Shows the video categories held in RecipeCache and loads them through ApiClient when the cache
 * is empty or when the user pulls to refresh. Fetch results arrive as ApiResultEvent on the main
 * thread through the event bus. A code of "0" makes the screen reread the cache, and any other
 * code shows the event's message as a toast. Tapping a row opens VideoListActivity with the row
 * position as the "pos" extra, which that screen uses as an index into the same cached list.
 * setupListeners relies on the views found in initData.
 */
package at.evterel.dampfguide.views.videos;

import util.EventBusRegistry;
import util.ToastUtil;

import app.events.ApiResultEvent;

import android.content.Intent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.api.ApiClient;
import app.recipe.VideoCategory;
import app.ui.list.TextListAdapter;

import at.evterel.dampfguide.R;

import org.greenrobot.eventbus.Subscribe;

import cache.RecipeCache;

import listeners.OnItemClickListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

import ui.GuideBaseActivity;

public class VideoCategoryListActivity extends GuideBaseActivity {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private TextListAdapter categoryAdapter;

    @Override
    protected String getHeaderTitle() {
        return getString(R.string.videos_title);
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
     * Only the position is passed, not the category, because VideoListActivity looks the category
     * up again in RecipeCache, so the adapter order must match the cached list.
     */
    private void openVideoList(int pos) {
        Intent intent = new Intent(getApplicationContext(), VideoListActivity.class);
        intent.putExtra("pos", pos);
        startActivity(intent);
        overridePendingTransition(2130772028, 2130772031);
    }

    /**
     * Called on every API result, including loads started in onStart rather than by a swipe; the
     * isRefreshing check makes it a no-op then.
     */
    private void hideRefreshing() {
        if (swipeRefreshLayout != null) {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Does nothing until setupListeners has created the adapter.
     */
    private void showCategories(ArrayList<VideoCategory> categories) {
        if (categoryAdapter != null) {
            categoryAdapter.setItems(categories);
        }
    }

    @Override
    protected void setupListeners() {
        //setupSwipeRefreshListener
        swipeRefreshLayout.setColorSchemeResources(R.color.brand_primary, R.color.refresh_accent);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only requests the fetch; the spinner is cleared and the list refilled when the
                // resulting ApiResultEvent reaches onMessageEvent.
                ApiClient.getInstance().fetchVideoCategories();
            }
        });

        //setupListAdapter
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        categoryAdapter = new TextListAdapter();
        recyclerView.setAdapter(categoryAdapter);

        categoryAdapter.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                openVideoList(position);
            }
        });

    }

    /**
     * Handles any ApiResultEvent delivered while registered, without checking which request
     * produced it; loading and the refresh spinner end on success or failure alike.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ApiResultEvent event) {
        setLoading(false);
        hideRefreshing();
        // The fetched categories are read back from RecipeCache, not from the event itself.
        if (event.code.equals("0")) {
            showCategories(RecipeCache.getInstance().getVideoCategories());
        } else {
            ToastUtil.showToast(getApplicationContext(), event.message);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop. A result posted while the screen is stopped
        // is not delivered here; the cached categories are shown on the next start, which also
        // ends the loading state.
        EventBusRegistry.register(this);

        //Load video categories
        if (RecipeCache.getInstance().getVideoCategories().size() == 0) {
            setLoading(true);
            ApiClient.getInstance().fetchVideoCategories();
        } else {
            setLoading(false);
            showCategories(RecipeCache.getInstance().getVideoCategories());
        }
    }

    @Override
    protected void onStop() {
        // Unregisters before the superclass stops, mirroring the registration after super.onStart.
        EventBusRegistry.unregister(this);
        super.onStop();
    }

}
