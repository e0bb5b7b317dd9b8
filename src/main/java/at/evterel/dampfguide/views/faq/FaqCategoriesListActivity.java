/*
 * Lists the FAQ categories held in RecipeCache and opens the FAQs of a tapped category. On start
 * it shows the cached categories at once. If the cache is empty, it shows loading and asks
 * ApiClient to fetch them, and the FetchFaqCategoriesRequest handler then fills the list or shows
 * the server message. A tapped row's index is handed on as "pos", and FaqsListActivity uses it to
 * index the same cached list.
 */
package at.evterel.dampfguide.views.faq;

import util.EventBusRegistry;
import util.ToastUtil;

import android.content.Intent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import analytics.TrackingManager;

import app.api.ApiClient;
import app.recipe.FaqCategory;
import app.ui.list.LabelAdapter;

import at.evterel.dampfguide.R;

import events.FetchFaqCategoriesRequest;

import cache.RecipeCache;

import listeners.OnItemClickListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ui.GuideBaseActivity;

/**
 * activity showing faq categories
 */
public class FaqCategoriesListActivity extends GuideBaseActivity {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LabelAdapter adapter;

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
        // The cast below assumes the RecyclerView's default item animator is a SimpleItemAnimator;
        // turning off change animations stops rows from cross-fading when their content is
        // rebound.
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        setupAdapter();

        refreshLayout.setColorSchemeResources(R.color.brand_primary, R.color.refresh_accent);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull only starts a fetch; the spinner is stopped later in the event handler.
                ApiClient.getInstance().fetchFaqCategories();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FetchFaqCategoriesRequest r) {
        // Loading and the spinner are both cleared before the status check, so neither stays on
        // after a failed fetch.
        setLoading(false);
        stopRefreshing();

        // A status of "0" counts as success; the categories are read from RecipeCache, not from
        // the event itself.
        if (r.status.equals("0")) {
            setupAdapter();
            showCategories(RecipeCache.getInstance().getFaqCategories());
        } else {
            ToastUtil.showErrorToast(getApplicationContext(), r.message);
        }
    }

    /**
     * May be called repeatedly from setupListeners, onStart and the event handler: the adapter is
     * built only once and attached only while the RecyclerView has none, so all calls share one
     * adapter.
     */
    private void setupAdapter() {
        if (adapter == null) {
            adapter = new LabelAdapter();
            adapter.setListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The tracked name comes from the cached category at the tapped position, the
                    // same index that startFaqsList passes on.
                    TrackingManager.getInstance().sendEventWithParams("Basic_Knowledge_Faq_Category_Opened", RecipeCache.getInstance().getFaqCategories().get(position).getName());

                    startFaqsList(position);
                }
            });
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
        }
    }

    private void stopRefreshing() {
        if (refreshLayout != null && refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
    }

    private void startFaqsList(int position) {
        Intent i = new Intent(getApplicationContext(), FaqsListActivity.class);
        i.putExtra("pos", position);
        startActivity(i);
        overridePendingTransition(2130772028, 2130772031);
    }

    private void showCategories(ArrayList<FaqCategory> categories) {
        if (adapter != null) {
            adapter.setItems(categories);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Events are received only between register here and unregister in onStop, so anything
        // posted while stopped is missed; this is why onStart reads the cache again.
        EventBusRegistry.register(this);

        // Only an empty cache starts a fetch; cached categories are shown directly until the user
        // pulls to refresh.
        if (RecipeCache.getInstance().getFaqCategories().size() == 0) {
            setLoading(true);
            ApiClient.getInstance().fetchFaqCategories();
        } else {
            setupAdapter();
            showCategories(RecipeCache.getInstance().getFaqCategories());
        }
    }

    @Override
    protected void onStop() {
        EventBusRegistry.unregister(this);
        super.onStop();
    }
}
