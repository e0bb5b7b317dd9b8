/*
 * Shows the articles of one CookingProgram from RecipeCache in a vertical list, with the category
 * chosen by the "pos" intent extra. Tapping a row clears that article's scheduled flag. It then
 * clears the category's steamed flag if no article is still scheduled, posts a
 * CategoriesUpdatedEvent and opens KnowledgeDetailsActivityV2 with the category and item indices.
 * initData must run before setupListeners, which uses the views it looks up. onStart reloads the
 * list each time the screen becomes visible.
 */
package at.evterel.dampfguide.views.knowledge;

import util.EventBusRegistry;

import events.CategoriesUpdatedEvent;

import android.content.Intent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import at.evterel.dampfguide.R;

import analytics.TrackingManager;

import app.recipe.Article;
import app.recipe.CookingProgram;
import app.ui.list.TextItemAdapter;

import cache.RecipeCache;

import listeners.OnItemClickListener;

import ui.GuideBaseActivity;

import java.util.ArrayList;

public class KnowledgeListActivity extends GuideBaseActivity {

    /**
     * Index into RecipeCache's program list, used both in onStart and on every row click; 0 when
     * no "pos" extra is given.
     */
    private int startPosition              = 0;
    private SwipeRefreshLayout swipeRefresh = null;
    private RecyclerView recyclerView       = null;
    private TextItemAdapter adapter         = null;

    @Override
    protected void initData() {
        swipeRefresh = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh_kltc);
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view_kltc);
    }

    @Override
    protected String getHeaderTitle() {
        return getString(R.string.knwlg_kltc_head);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.ac_kitchen_utensil_categories_v2;
    }

    @Override
    protected void setupListeners() {

        Intent intent = getIntent();
        if (intent != null) {
            startPosition = intent.getIntExtra("pos", 0);
        }
        // SwipeRefreshLayout
        swipeRefresh.setColorSchemeResources(R.color.accent, R.color.primary);
        // Pull-to-refresh is switched off; only its colours are set.
        swipeRefresh.setEnabled(false);

        // RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        setupAdapter();
    }

    /**
     * Creates the adapter and its click listener once, and attaches it only while the RecyclerView
     * has none, so the repeated calls from showItems never replace it.
     */
    private void setupAdapter() {
        if (adapter == null) {
            adapter = new TextItemAdapter();
            adapter.setClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    openDetails(startPosition, pos);
                }
            });
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * cat indexes the cached programs and pos indexes that program's steps; an index out of range
     * makes get throw.
     */
    private void openDetails(int cat, int pos) {

        CookingProgram category = RecipeCache.getInstance().getPrograms().get(cat);
        Article article = category.getSteps().get(pos);
        // Cleared before the loop below so the tapped article already counts as read.
        article.setScheduled(false);
        TrackingManager.getInstance().sendEventWithParams("Basic_Knowledge_Details_Opened", new String[]{article.getTitle()});
        ArrayList<Article> items = category.getSteps();
        showItems(items);

        // E.g. three articles, two already unscheduled and the tapped one just cleared: the loop
        // finds none scheduled, so the category flag is cleared.
        boolean allRead = true;
        for (Article item : items) {
            if (item.isScheduled()) {
                allRead = false;
                break;
            }
        }
        if (allRead) category.setSteamed(false);

        EventBusRegistry.post(new CategoriesUpdatedEvent());

        Intent details = new Intent(getApplicationContext(), KnowledgeDetailsActivityV2.class);
        details.putExtra("category", cat);
        details.putExtra("item", pos);
        startActivity(details);

        overridePendingTransition(R.anim.from_right, R.anim.slide_out_from_left);
    }

    private void showItems(ArrayList<Article> items) {
        setupAdapter();
        adapter.setItems(items);
        recyclerView.scheduleLayoutAnimation();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloaded on every start so flags changed while the details screen was open show on
        // return.
        ArrayList<Article> items = RecipeCache.getInstance().getPrograms().get(startPosition).getSteps();
        showItems(items);
    }
}
