/*
 * Lists the cached news in a RecyclerView and opens NewsDetailsActivity at the tapped index. News
 * is fetched through ApiClient when the cache is empty on start or on pull to refresh. The result
 * arrives as a NewsUpdateEvent on the main thread while the activity is between onStart and
 * onStop. A status of "0" redraws the list from RecipeCache; any other status shows the event's
 * message as a toast.
 */
package at.evterel.dampfguide.views.news;

import util.EventBusRegistry;
import util.ToastUtil;

import app.event.NewsUpdateEvent;

import cache.RecipeCache;
import analytics.TrackingManager;
import app.api.ApiClient;
import app.session.SessionManager;
import app.ui.list.BadgeListAdapter;
import listeners.OnItemClickListener;
import at.evterel.dampfguide.R;
import ui.GuideBaseActivity;

import android.content.Intent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewsListActivity extends GuideBaseActivity {

    private BadgeListAdapter adapter;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;


    private void setupNewsAdapter() {
        // Repeated calls reuse the one adapter and attach it only while the RecyclerView has none,
        // so setupListeners and every showNews can both call this.
        if (adapter == null) {
            adapter = new BadgeListAdapter();
            adapter.setClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(int position) {
                    // The adapter position indexes RecipeCache's news list directly, the same list
                    // passed to showNews.
                    TrackingManager.getInstance().sendEventWithParams("News_Details_Opened", RecipeCache.getInstance().getNewsList().get(position).getHeadline());
                    startDetailsActivity(position);
                }
            });
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
        }
    }

    private void startDetailsActivity(int position) {
        Intent intent = new Intent(getApplicationContext(), NewsDetailsActivity.class);
        intent.putExtra("pos", position);
        startActivity(intent);
        // Replaces the default activity animation with a quick fade.
        overridePendingTransition(R.anim.fade_in_faster, R.anim.fade_out);
    }

    private void stopRefreshing() {
        // refreshLayout is null until initData runs, and the indicator is only turned off while it
        // is showing.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    private void showNews(ArrayList articles) {
        setupNewsAdapter();
        adapter.setItems(articles);
        recyclerView.scheduleLayoutAnimation();
    }

    @Override
    protected void initData() {
        refreshLayout = findViewById(R.id.swipeNewsList);
        recyclerView = findViewById(R.id.recyclerNewsList);
    }

    @Override
    protected String getHeaderTitle() {
        return getString(R.string.news_header);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_news_list;
    }

    @Override
    protected void setupListeners() {
        refreshLayout.setColorSchemeResources(R.color.colorPrimary,
                R.color.colorAccent);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ApiClient.getInstance().fetchNews();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        setupNewsAdapter();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NewsUpdateEvent event) {
        // Both the loading state set in onStart and the swipe indicator are cleared whether the
        // fetch succeeded or not.
        setLoading(false);
        stopRefreshing();
        if (event.status.equals("0")) {
            showNews(RecipeCache.getInstance().getNewsList());
        } else {
            ToastUtil.show(getApplicationContext(), event.message);
        }
    }

    @Override
    public void onBackPressed() {
        // Only leaving through the back button resets the news badge count.
        SessionManager.getInstance().setBadgeNewsCount(0);
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered before fetchNews so the resulting event can reach this activity.
        EventBusRegistry.register(this);
        // With cached news present nothing is fetched here; newer data only comes through a pull
        // to refresh.
        if (RecipeCache.getInstance().getNewsList().size() == 0) {
            setLoading(true);
            ApiClient.getInstance().fetchNews();
        } else {
            showNews(RecipeCache.getInstance().getNewsList());
        }
    }

    @Override
    protected void onStop() {
        // Events posted after this point are not delivered to this activity.
        EventBusRegistry.unregister(this);
        super.onStop();
    }
}
