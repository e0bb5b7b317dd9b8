/*
 * Lists the steam-cooking categories held in RecipeCache as cards. They are fetched through
 * ApiClient only when the cache is empty at onStart, or on a swipe to refresh. Results arrive as
 * events on the main thread: a CategoriesResultEvent ends loading and the refresh spinner and
 * redraws the list on status "0", while a CategoriesUpdatedEvent always redraws it. Tapping a card
 * opens KnowledgeListActivity with its position, except the last card, which opens the FAQ
 * categories. Going back clears the basics badge and resets the per-program and per-step flags in
 * the cache.
 */
package at.evterel.dampfguide.views.knowledge;

import util.EventBusRegistry;
import util.Logger;
import util.ToastUtil;

import events.CategoriesResultEvent;
import events.CategoriesUpdatedEvent;

import cache.RecipeCache;

import listeners.OnItemClickListener;

import analytics.TrackingManager;

import android.content.Intent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.api.ApiClient;
import app.recipe.Article;
import app.recipe.CookingProgram;
import app.session.SessionManager;
import app.ui.list.CardAdapter;

import at.evterel.dampfguide.R;
import at.evterel.dampfguide.views.faq.FaqCategoriesListActivity;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

import ui.GuideBaseActivity;

public class KnowledgeCategoryListActivity extends GuideBaseActivity {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CardAdapter categoryAdapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_knowledge_category_list;
    }

    @Override
    protected String getHeaderTitle() {
        return getString(R.string.recipelist_title);
    }

    @Override
    protected void setupListeners() {
        refreshLayout.setColorSchemeResources(R.color.refreshColor1, R.color.guideThemeColor);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh only triggers the fetch; the spinner is cleared by stopRefreshing once
                // the CategoriesResultEvent arrives.
                ApiClient.getInstance().fetchSteamCookingCategories();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        setupAdapter();
    }

    private void setupAdapter(){
        // Both null checks let setupAdapter run from setupListeners and again from every
        // showCategories while creating one adapter and attaching it only once.
        if(categoryAdapter == null){
            categoryAdapter = new CardAdapter();
            categoryAdapter.setListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    // the last entry opens the FAQ categories
                    if(pos == (RecipeCache.getInstance().getPrograms().size() - 1)){
                        TrackingManager.getInstance().sendEvent("Basic_Knowledge_Faq_Category_Opened");
                        openFaqCategories();
                    }
                    else{
                        // The tracking event carries the name of the cached program at the tapped
                        // position.
                        TrackingManager.getInstance().sendEventWithParams("Basic_Knowledge_Category_Opened",
                                RecipeCache.getInstance().getPrograms().get(pos).getName());
                        openKnowledgeList(pos);
                    }
                }
            });
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(categoryAdapter);
        }
    }

    private void openFaqCategories(){
        Intent intent = new Intent(getApplicationContext(), FaqCategoriesListActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openKnowledgeList(int pos){
        Logger.debug("pos:" + pos);
        Intent intent = new Intent(getApplicationContext(), KnowledgeListActivity.class);
        // The card position is passed under the key "pos".
        intent.putExtra("pos", pos);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void initData() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recipe_list);
    }

    private void stopRefreshing(){
        // The null check covers an event arriving before initData has bound the view;
        // setRefreshing(false) is called only while a refresh is showing.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    private void showCategories(ArrayList<CookingProgram> items){
        setupAdapter();
        categoryAdapter.setItems(items);
        // Replays the list's layout animation for the new items.
        recyclerView.scheduleLayoutAnimation();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CategoriesResultEvent event) {
        setLoading(false);
        stopRefreshing();
        if (event.status.equals("0")) {
            // On success the list is read from RecipeCache, not from the event, so the fetch is
            // expected to have filled the cache.
            showCategories(RecipeCache.getInstance().getPrograms());
        } else {
            ToastUtil.showError(getApplicationContext(), event.message);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CategoriesUpdatedEvent event) {
        // No status check here: an update always redraws from the cache.
        showCategories(RecipeCache.getInstance().getPrograms());
    }



    @Override
    public void onBackPressed(){
        // Leaving the screen clears the basics badge count and stores the badge timestamp via
        // setLastBadgeCheck. It also resets the steamed and scheduled flags on every cached
        // program and step. This must happen before super.onBackPressed finishes the activity.
        SessionManager.getInstance().setBadgeBasicsCount(0);
        SessionManager.getInstance().setLastBadgeCheck(SessionManager.getInstance().getBadgesTimestamp());
        ArrayList<Article> allSteps = null;
        for(CookingProgram sub : RecipeCache.getInstance().getPrograms()){
            sub.setSteamed(false);
            allSteps = sub.getSteps();
            // getSteps is iterated directly, so each cached program is expected to return a
            // non-null step list.
            for(Article step : allSteps){
                step.setScheduled(false);
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBusRegistry.register(this);
        // An empty cache triggers a fetch with loading on; otherwise the cached programs show at
        // once with no network call, and only a swipe refresh reloads them.
        if(RecipeCache.getInstance().getPrograms().size()==0){
            setLoading(true);
            ApiClient.getInstance().fetchSteamCookingCategories();
        }
        else{
            showCategories(RecipeCache.getInstance().getPrograms());
        }
    }

    @Override
    protected void onStop() {
        EventBusRegistry.unregister(this);
        super.onStop();
    }

}
