/*
 * Lists the oven features cached in RecipeCache as cards and opens the details screen for a tapped
 * card. On start the cached list is shown. If the cache is empty, the screen shows loading and
 * calls fetchSteamingFunctions instead. That call and pull-to-refresh both lead to the
 * FetchCategoriesRequest handler, which stops loading and the spinner and then shows the cached
 * list or the error message.
 */
package at.evterel.dampfguide.views.features;

import util.EventBusRegistry;
import util.ToastUtil;
import util.ViewStyler;

import events.FetchCategoriesRequest;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.api.ApiClient;
import app.ui.list.CardListAdapter;
import app.recipe.RecipeTitle;

import at.evterel.dampfguide.R;

import cache.RecipeCache;

import listeners.OnItemClickListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ui.GuideBaseActivity;

/**
 * activity showing available oven features
 */
public class OvenFeatureListActivity extends GuideBaseActivity {

    private TextView featuresTitle;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private CardListAdapter adapter;

    @Override
    protected void initData() {
        featuresTitle = findViewById(R.id.features_title);
        refreshLayout = findViewById(R.id.features_refresh_layout);
        recyclerView = findViewById(R.id.features_recycler_view);

        ViewStyler.applyTitleStyle(getApplicationContext(), featuresTitle);
    }

    @Override
    protected String getHeaderTitle() {
        return getString(R.string.oven_features_title);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_oven_feature_list;
    }

    @Override
    protected void setupListeners() {
        refreshLayout.setColorSchemeResources(R.color.brand_primary, R.color.refresh_accent);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner started by the pull is stopped in the event handler, on success or
                // failure.
                ApiClient.getInstance().fetchSteamingFunctions();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // The adapter is attached before any data arrives so showFeatures can fill it later, in
        // onStart or in the event handler.
        adapter = new CardListAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Only the card's index is passed: tapping the third card opens the details with
                // "pos" 2, which is an index into the same cached list.
                startFeatureDetails(position);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FetchCategoriesRequest r) {
        setLoading(false);
        // Cleared before the status check so a failed fetch does not leave loading or the spinner
        // on.
        stopRefreshing();

        // A status of "0" counts as success; the features are read from RecipeCache, not from the
        // event.
        if (r.status.equals("0")) {
            showFeatures(RecipeCache.getInstance().getRecipeTitles());
        } else {
            ToastUtil.showErrorToast(getApplicationContext(), r.message);
        }
    }

    private void stopRefreshing() {
        if (refreshLayout != null && refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
    }

    private void startFeatureDetails(int position) {
        Intent i = new Intent(getApplicationContext(), OvenFeatureDetailsActivity.class);
        i.putExtra("pos", position);
        startActivity(i);
        overridePendingTransition(2130772028, 2130772031);
    }

    private void showFeatures(ArrayList<RecipeTitle> features) {
        if (adapter != null) {
            adapter.setItems(features);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBusRegistry.register(this);
        // Only an empty cache starts a fetch; cached features are shown directly until the user
        // pulls to refresh.
        if (RecipeCache.getInstance().getRecipeTitles().size() == 0) {
            setLoading(true);
            ApiClient.getInstance().fetchSteamingFunctions();
        } else {
            showFeatures(RecipeCache.getInstance().getRecipeTitles());
        }
    }

    @Override
    protected void onStop() {
        // Events are received only between register in onStart and this unregister, so onStart
        // reads the cache again on each start.
        EventBusRegistry.unregister(this);
        super.onStop();
    }
}
