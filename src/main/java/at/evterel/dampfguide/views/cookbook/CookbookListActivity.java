/*
 * Shows the signed-in user's cookbook recipes from the shared recipe cache in a list or two-column
 * grid, with search, pull-to-refresh, a filter screen and swipe-to-remove. The lifecycle hooks
 * drive it: onStart registers for bus events and either requests the cookbook or builds the list
 * from the cache, and onStop unregisters. Taps and swipes only send API requests. The matching
 * @Subscribe handlers then open a recipe screen, refresh data or show a toast. When the session
 * holds a steaming guide, updateRecipeList keeps only the cached recipes that pass every guide
 * criterion. onDestroy clears that guide.
 */
package at.evterel.dampfguide.views.cookbook;

import util.ClickGuard;
import util.EventBusRegistry;
import util.ToastUtil;
import util.Logger;
import util.ViewStyler;

import events.RemoveRecipeFromCookbookResult;
import events.RecipeEvent;
import events.UpdateRecipeNoteRequest;

import app.recipe.Recipe2;
import app.recipe.Allergen;
import app.recipe.Category2;
import app.recipe.DifficultyLevel;
import app.recipe.SelectableOption;

import app.recipe2.RecipeCollection;

import app.session.SessionManager;
import app.api.ApiClient;
import cache.RecipeCache;
import app.ui.list.SwipeItemAdapter;
import listeners.OnItemClickListener;
import analytics.TrackingManager;
import ui.GuideBaseActivity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import at.evterel.dampfguide.R;
import at.evterel.dampfguide.views.login.LoginRegisterActivity;
import at.evterel.dampfguide.views.recipes.RecipeDetailsActivity;
import at.evterel.dampfguide.views.recipes.RecipeLockDetailsActivity;
import at.evterel.dampfguide.views.recipes.filter.RecipeFilterActivity;
import at.evterel.dampfguide.views.recipes.filter.RecipeFilterResultListActivity;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CookbookListActivity extends GuideBaseActivity {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ImageView layoutToggleButton;
    private ImageView filterButton;
    private EditText searchField;
    private TextView clearSearchButton;
    /**
     * Both layout managers stay null until setupRefresh creates them, so any path that builds the
     * adapter earlier would give the RecyclerView a null layout manager.
     */
    private LinearLayoutManager listLayoutManager = null;
    private GridLayoutManager gridLayoutManager = null;
    /**
     * Created lazily by ensureAdapter and reused for the activity's lifetime, so the compact-mode
     * flag survives list rebuilds.
     */
    private SwipeItemAdapter recipeAdapter = null;
    private FrameLayout emptyStateContainer;
    private TextView wrongLoginLabel;
    private TextView loginButton;


    // -------------------------------------------------------------------------
    // UI Helpers
    // -------------------------------------------------------------------------
    private void openFilter() {
        // The same request code and transition pair are used by openFilterResults, so both screens
        // return and animate alike.
        Intent intent = new Intent(getApplicationContext(), RecipeFilterActivity.class);
        intent.putExtra("isMy", true);
        startActivityForResult(intent, 9923);
        overridePendingTransition(2130772028, 2130772031);
    }

    private void openFilterResults(String searchText) {
        Intent i = new Intent(getApplicationContext(), RecipeFilterResultListActivity.class);
        i.putExtra("isMy", true);
        i.putExtra("searchText", searchText);

        this.startActivityForResult(i, 9923);
        overridePendingTransition(2130772028, 2130772031);
    }

    private void openLockedRecipe(Recipe2 recipe) {
        // The recipe goes through the session singleton instead of the intent, so the opened
        // screen presumably reads it back from there.
        SessionManager.getInstance().setRecipe(recipe);
        Intent intent = new Intent(getApplicationContext(), RecipeLockDetailsActivity.class);
        startActivity(intent);
        overridePendingTransition(2130772028, 2130772031);
    }

    private void openLogin() {
        Intent loginIntent = new Intent(getApplicationContext(), LoginRegisterActivity.class);
        startActivity(loginIntent);
        overridePendingTransition(2130772028, 2130772031);
    }

    // -------------------------------------------------------------------------
    // Data Loading
    // -------------------------------------------------------------------------
    private void stopRefreshing() {
        // Safe to call before the refresh layout is bound, and it only changes state while a
        // refresh spinner is showing.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Replaces the adapter's items wholesale, then replays the layout animation so the new set
     * animates in.
     */
    private void showRecipes(ArrayList<Recipe2> recipes) {
        ensureAdapter();
        recipeAdapter.setItems(recipes);
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * With no steaming guide in the session, every cached cookbook recipe is shown and the filter
     * icon is drawn inactive. Otherwise a recipe is kept only if it passes five checks at once.
     */
    private void updateRecipeList() {
        RecipeCollection guide = SessionManager.getInstance().getSteamingGuide();
        if (guide != null) {
            ArrayList<Recipe2> recipes = new ArrayList<>();

            for (Recipe2 recipe : RecipeCache.getInstance().getMyRecipes()) {
                boolean hasMainIngredients = guide.getCategories().size() != 0;
                // set when the recipe contains one of the chosen allergens, which drops it
                boolean hasAdditional = false;
                // Defaults to true but is always overwritten in the calorie try block below.
                boolean hitCalories = true;
                // An empty criterion list means no restriction, so effort and preparation time
                // start as hits; when the list is not empty, one equal key is needed.
                boolean hitEffort = guide.getDifficultyLevels().size() == 0;
                boolean hitCategory = false;
                boolean hitPrepareTime = guide.getPreparationTimes().size() == 0;
                // Counts category pairs where a guide category id equals a recipe category id.
                // Guide {A,B} with recipe {A,B,C} gives 2, which equals the guide size, so it is a
                // hit; an empty guide list gives 0 == 0, also a hit.
                int matches = 0;


                //find categories indide the recipe
                for (Category2 ing : guide.getCategories()) {
                    for (String category : recipe.getCategoryIds()) {
                        if (ing.getId().equals(category))
                            matches++;
                    }
                }

                //all categories must be found inside of the recipe
                if (matches == guide.getCategories().size())
                    hitCategory = true;

                //check additionals
                for (Allergen all : recipe.getAllergens()) {
                    // Any single shared allergen id excludes the recipe; both loops stop at the
                    // first match.
                    for (Allergen ad : guide.getAllergens()) {
                        if (ad.getId().equals(all.getId())) {
                            hasAdditional = true;
                            break;
                        }
                    }

                    if (hasAdditional)
                        break;
                }

                //difficulty
                for (DifficultyLevel level : guide.getDifficultyLevels()) {
                    // Compares the level key with the recipe's difficulty value through equals, so
                    // the types must match exactly for a hit.
                    if (level.getKey().equals(recipe.getDifficulty())) {
                        hitEffort = true;
                        break;
                    }
                }

                //prepare time;
                for (SelectableOption option : guide.getPreparationTimes()) {
                    // Preparation time is matched against the recipe's cooking level field.
                    if (option.getKey().equals(recipe.getCookingLevel())) {
                        hitPrepareTime = true;
                        break;
                    }
                }

                //calories
                try {
                    int calMax = guide.getMaxCalories();
                    // Calories are stored as text. "350" against a maximum of 400 passes, while
                    // text that does not parse throws NumberFormatException and the recipe is
                    // excluded.
                    int recipeCal = Integer.valueOf(recipe.getCalories());
                    hitCalories = recipeCal <= calMax;
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                    hitCalories = false;
                }

                // Diagnostic logging for one fixed recipe id only; it does not affect which
                // recipes are kept.
                if (recipe.getId().equals("132")) {
                    Logger.debug("hitCategory:" + hitCategory +
                            "; !hasAdditional:" + !hasAdditional +
                            "; hitCalories:" + hitCalories +
                            "; hitEffort:" + hitEffort +
                            "; hitPrepareTime:" + hitPrepareTime);
                }

                // A recipe is added only when all five conditions hold.
                if (hitCategory && !hasAdditional && hitCalories &&
                        hitEffort && hitPrepareTime)
                    recipes.add(recipe);
            }

            showRecipes(recipes);
            // The active filter icon signals that the guide criteria are narrowing the list.
            updateFilterIcon(true);
        } else {
            showRecipes(RecipeCache.getInstance().getMyRecipes());
            updateFilterIcon(false);
        }

        // Runs after showRecipes has replaced the items, so the search text typed so far is
        // reapplied to the new data. Both branches reach this line with the adapter already
        // created.
        recipeAdapter.filter(searchField.getText().toString());
    }

    /**
     * Idempotent. The adapter and its listeners are built once, and it is attached only if the
     * RecyclerView has none, so repeated calls from showRecipes and setGridMode are harmless.
     */
    private void ensureAdapter() {
        if (recipeAdapter == null) {
            recipeAdapter = new SwipeItemAdapter(getApplicationContext(), true);
            // Picks the layout manager from the adapter's current mode. This relies on
            // setupRefresh having created both managers first.
            recyclerView.setLayoutManager(recipeAdapter.isCompactMode() ? gridLayoutManager : listLayoutManager);
            recipeAdapter.setClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Tapping does not open the recipe directly. It fetches the full recipe, and
                    // the RecipeEvent handler picks the screen once the reply arrives.
                    Recipe2 recipe = recipeAdapter.getItem(position);
                    setLoading(true);
                    ApiClient.getInstance().fetchRecipe(recipe.getId());
                    TrackingManager.getInstance().sendEventWithParams("Recipe_Opened", new String[]{recipe.getName()});
                }
            });

            recipeAdapter.setSwipeListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int idx) {
                    final Recipe2 recipe = recipeAdapter.getItem(idx);
                    setLoading(true);
                    // The item stays in the list until the RemoveRecipeFromCookbookResult handler
                    // refetches the cookbook and drops it from the cache.
                    ApiClient.getInstance().removeRecipeFromCookbook(recipe.getId());

                    TrackingManager.getInstance().sendEventWithParams("Cookbook_Deleted", new String[]{recipe.getName()});
                }
            });
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(recipeAdapter);
        }
    }

    private void setupToggleButtons() {
        layoutToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores rapid repeat taps so the mode cannot flip twice in a row.
                if (ClickGuard.isFastClick()) {
                    return;
                }
                // Inverts the adapter's own compact flag, which is the source of truth for the
                // current mode.
                setGridMode(!recipeAdapter.isCompactMode());
            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isFastClick()) {
                    return;
                }
                openFilter();
            }
        });
    }

    private void setupRefresh() {
        refreshLayout.setColorSchemeResources(R.color.brand_primary, R.color.refresh_accent);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is cleared later in the UpdateRecipeNoteRequest handler through
                // stopRefreshing, not here.
                ApiClient.getInstance().fetchCookbook();
            }
        });

        // Created here before ensureAdapter runs, because ensureAdapter hands one of them to the
        // RecyclerView.
        listLayoutManager = new LinearLayoutManager(getApplicationContext());
        gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);

        // setupRefresh runs last in setupListeners, so this is where the adapter is normally first
        // created.
        ensureAdapter();
    }

    private void setupSearch() {
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence str, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable str) {
            }
        });

        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field changes only its text. The adapter filter is reapplied on the
                // next updateRecipeList.
                searchField.setText("");
            }
        });
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //search views are set to "search", so we catch that in here
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchField.clearFocus();
                    ClickGuard.hideKeyboard(getApplicationContext(), v);
                    String searchText = v.getText().toString();
                    // Submitted searches open the separate filter-results screen over the user's
                    // own recipes instead of filtering this list.
                    openFilterResults(searchText);
                    // The field is emptied after the search is handed off, so the query does not
                    // linger when the user comes back.
                    searchField.setText("");
                    return true;
                }
                return false;
            }
        });
    }

    private void updateFilterIcon(boolean active) {
        // Swaps both the icon and the background so the button's active state stays consistent.
        if (active) {
            this.filterButton.setImageResource(R.mipmap.ic_filter_active);
            this.filterButton.setBackgroundResource(R.drawable.filter_button_bg_active);
        } else {
            this.filterButton.setImageResource(R.mipmap.ic_filter);
            this.filterButton.setBackgroundResource(R.drawable.filter_button_bg);
        }
    }

    private void setGridMode(boolean enabled) {
        ensureAdapter();
        // The adapter stores the mode first, and the branch below then reads it back to pick the
        // manager and the toggle icon.
        recipeAdapter.setCompactMode(enabled);

        if (recipeAdapter.isCompactMode()) {
            recyclerView.setLayoutManager(gridLayoutManager);
            layoutToggleButton.setImageResource(R.mipmap.ic_layout_grid);
        } else {
            recyclerView.setLayoutManager(listLayoutManager);
            layoutToggleButton.setImageResource(R.mipmap.ic_layout_list);
        }

        recyclerView.scheduleLayoutAnimation();
    }

    private void setEmptyVisible(boolean state) {
        // GONE instead of INVISIBLE, so the container takes no space when hidden.
        emptyStateContainer.setVisibility(state ? View.VISIBLE : View.GONE);
    }


    private void openRecipeDetails(Recipe2 recipe) {
        // Same hand-off as openLockedRecipe: the recipe is placed in the session before the
        // details screen starts.
        Intent intent = new Intent(getApplicationContext(), RecipeDetailsActivity.class);

        // Send recipe to activity
        SessionManager.getInstance().setRecipe(recipe);

        // Start activity
        startActivity(intent);
        overridePendingTransition(2130772028, 2130772031);
    }

    // -------------------------------------------------------------------------
    // Base Class Hooks
    // -------------------------------------------------------------------------
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_cookbook_list;
    }

    @Override
    protected void initData() {
        // All views must be bound here before setupListeners runs, because the listener setup
        // dereferences them without null checks.
        layoutToggleButton = findViewById(R.id.btnToggleLayout);
        filterButton = findViewById(R.id.btSettings);
        searchField = findViewById(R.id.etSearch);
        clearSearchButton = findViewById(R.id.btnClearSearch);
        refreshLayout = findViewById(R.id.content_main_swipe_refresh_layout);
        recyclerView = findViewById(R.id.content_cookbook_list_recycler_view);
        emptyStateContainer = findViewById(R.id.frameEmptyCookbook);
        wrongLoginLabel = findViewById(R.id.tvWrongLoginLabel);
        loginButton = findViewById(R.id.btnGoToLogin);

        // Styles the search field, clear button and empty-state container together in one call.
        ViewStyler.apply(getApplicationContext(), searchField, clearSearchButton, emptyStateContainer);
    }

    @Override
    protected String getHeaderTitle() {
        return getString(R.string.cookbook_title);
    }

    @Override
    protected void setupListeners() {
        // setupRefresh must stay after the others, because it creates the layout managers that
        // ensureAdapter needs.
        setupSearch();
        setupToggleButtons();
        setupRefresh();

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickGuard.isFastClick())
                    return;
                openLogin();
            }
        });
    }

    // -------------------------------------------------------------------------
    // Event Handlers
    // -------------------------------------------------------------------------
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RecipeEvent event) {
        // Loading is cleared before branching, so both success and failure dismiss it.
        setLoading(false);
        String statusCode = event.code;

        if (statusCode.equals("0")) {  //Successful result
            // Status "0" means success. Favorites open the full details screen, and all other
            // recipes open the locked details screen.
            if (event.recipe.isFavorite())
                openRecipeDetails(event.recipe);
            else
                 openLockedRecipe(event.recipe);
        } else {
            ToastUtil.show(getApplicationContext(), event.message);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoveRecipeFromCookbookResult event) {
        // Status "0" means success, and the two fetches below refresh the cookbook and the quick
        // list on the server side.
        String statusCode = event.code;
        if (statusCode.equals("0")) {  //Successful result
            // Loading is left on here on success, so it clears only when a later response handler
            // calls setLoading(false).
            ApiClient.getInstance().fetchCookbook();
            ApiClient.getInstance().fetchQuickList();
            // The cache entry is removed after the refetch requests are sent; the list itself
            // updates only when updateRecipeList runs again.
            RecipeCache.getInstance().remove(event.data);
        } else {
            // On failure nothing was removed, so loading is cleared at once and the server message
            // is shown.
            setLoading(false);
            ToastUtil.show(getApplicationContext(), event.message);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final UpdateRecipeNoteRequest result) {
        // Clears both the loading indicator and any pull-to-refresh spinner whatever the result,
        // so neither stays stuck after a failure.
        setLoading(false);
        stopRefreshing();
        if (result.code.equals("0")) { //0 means, that the code was SUCCESSFUL
            // On success the list is rebuilt from the cache, reapplying the guide criteria and the
            // current search text.
            updateRecipeList();
        } else {
            ToastUtil.show(getApplicationContext(), result.message);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No request-code handling is done here; returning from either filter screen just passes
        // through to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The steaming guide lives in the session singleton, so it is cleared here; otherwise the
        // next time this screen opens it would start already filtered.
        SessionManager.getInstance().setSteamingGuide(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The empty-state container is shown exactly when no user is logged in, and it is
        // rechecked on every resume, for example after returning from the login screen.
        setEmptyVisible(!SessionManager.getInstance().isLoggedIn());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is paired with onStop, so the @Subscribe handlers only receive events while
        // the activity is started.
        EventBusRegistry.register(this);

        // With an empty cache the cookbook is requested and shown as loading; otherwise the list
        // is built from cached data right away.
        if (RecipeCache.getInstance().getMyRecipes().isEmpty()) {
            setLoading(true);
            ApiClient.getInstance().fetchCookbook();
        } else {
            Logger.debug("set all item");
            updateRecipeList();
        }
    }

    @Override
    protected void onStop() {
        // Unregisters before super.onStop so no handler runs against a stopped activity.
        EventBusRegistry.unregister(this);
        super.onStop();
    }
}
