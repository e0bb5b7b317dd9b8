/*
 * Shows recipes from a shared RecipeCache, narrowed by an optional preparation-time selection held
 * in SessionManager and by the search field text. onStart registers for events. It then either
 * requests the quick list through ApiClient (when the cache is empty) or filters the cached
 * recipes straight away. A successful RecipeActionEvent rebuilds the list from the cache and then
 * clears the cache. Tapping an item fetches that recipe, and the RecipeEvent handler opens either
 * the details or the lock-details screen. Screens started with request codes 9923 or 22632 that
 * return RESULT_OK trigger a new quick-list request.
 */
package at.evterel.dampfguide.views.recipes;

import util.ClickGuard;
import util.EventBusRegistry;
import util.Logger;
import util.ToastUtil;
import util.ViewStyler;

import events.RecipeActionEvent;
import events.RecipeEvent;

import app.api.ApiClient;
import app.recipe.Recipe2;
import app.recipe.Recipe3;
import app.recipe.SelectableOption;
import app.recipe2.RecipeCollection;
import app.session.SessionManager;
import app.ui.list.ItemAdapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import analytics.TrackingManager;

import at.evterel.dampfguide.R;
import at.evterel.dampfguide.views.recipes.filter.RecipeFilterActivity;
import at.evterel.dampfguide.views.recipes.filter.RecipeFilterListActivity;
import at.evterel.dampfguide.views.recipes.filter.RecipeFilterResultListActivity;

import cache.RecipeCache;

import listeners.OnItemClickListener;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

import ui.GuideBaseActivity;

import org.greenrobot.eventbus.ThreadMode;

public class RecipeListActivity extends GuideBaseActivity {

    private EditText searchField;
    private ImageView filterButton;
    private ImageView filterListButton;
    private ImageView layoutToggleButton;
    private TextView clearSearchButton;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Both layout managers stay null until setupRefresh creates them, so initAdapter and
     * updateLayout must not run before it; updateLayout swaps between these two instances rather
     * than making new ones.
     */
    private LinearLayoutManager linearLayoutManager = null;
    private GridLayoutManager gridLayoutManager = null;

    /**
     * Created once, lazily, by initAdapter; its compact flag decides which layout manager the list
     * uses.
     */
    private ItemAdapter recipeAdapter = null;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_recipe_list;
    }

    @Override
    protected String getHeaderTitle() {
        return getString(R.string.guide_recipe_title);

    }

    /**
     * Shares request code 9923 with openFilterResults, so onActivityResult handles both screens
     * the same way.
     */
    private void openFilter() {
        Intent intent = new Intent(getApplicationContext(), RecipeFilterActivity.class);
        startActivityForResult(intent, 9923);
        overridePendingTransition(R.anim.enter, R.anim.leave);
    }

    private void openFilterResults(String searchText) {
        Intent intent = new Intent(getApplicationContext(), RecipeFilterResultListActivity.class);
        intent.putExtra("isMy", false);
        intent.putExtra("searchText", searchText);
        startActivityForResult(intent, 9923);
        overridePendingTransition(R.anim.enter, R.anim.leave);
    }

    /**
     * The recipe is handed over through SessionManager, not the intent; request code 22632 makes a
     * RESULT_OK return refetch the quick list.
     */
    private void openDetails(Recipe2 recipe) {
        SessionManager.getInstance().setRecipe(recipe);
        Intent intent = new Intent(getApplicationContext(), RecipeDetailsActivity.class);
        startActivityForResult(intent, 22632);
        overridePendingTransition(R.anim.enter, R.anim.leave);
    }

    /**
     * Started without a result code, so returning from this screen never triggers a refetch.
     */
    private void openLockDetails(Recipe2 recipe) {
        SessionManager.getInstance().setRecipe(recipe);
        Intent intent = new Intent(getApplicationContext(), RecipeLockDetailsActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.enter, R.anim.leave);
    }

    private void openFilterList() {
        Intent intent = new Intent(getApplicationContext(), RecipeFilterListActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.enter, R.anim.leave);
    }

    private void stopRefreshing() {
        // Guarded because the layout may be missing or already idle; setRefreshing(false) is only
        // called while the spinner is showing.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * initAdapter makes sure the adapter exists and is attached before items are replaced; the
     * layout animation is replayed for each new item set.
     */
    private void showRecipes(ArrayList<Recipe3> recipes) {
        initAdapter();
        recipeAdapter.setItems(recipes);
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * With no collection, the whole cache is shown and the filter icon is set inactive. Otherwise
     * a recipe is kept when its cooking time level equals the key of any selected option. For
     * example, with selected keys {A} and recipes at levels A and B, only the A recipe is kept.
     */
    private void loadRecipes() {
        boolean filterSet = false;
        RecipeCollection collection = SessionManager.getInstance().getRecipeGuide();
        if (collection == null) {
            Logger.debug("no filter");
            showRecipes(RecipeCache.getInstance().getRecipes());

        } else {
            ArrayList<Recipe3> recipes = new ArrayList<>();
            for (Recipe3 recipe : RecipeCache.getInstance().getRecipes()) {
                // an empty selection keeps every recipe, otherwise one matching option is enough
                boolean allow = collection.getPreparationTimes().isEmpty();
                for (SelectableOption note : collection.getPreparationTimes()) {
                    // equals is called on the option key, so every selected option must carry a
                    // non-null key.
                    if (note.getKey().equals(recipe.getCookingTimeLevel())) {
                        allow = true;
                        break;
                    }
                }

                if (allow) {
                    recipes.add(recipe);
                }
            }
            // The filter icon turns active whenever a collection exists, even one that selects no
            // preparation times and so keeps every recipe.
            filterSet = true;
            showRecipes(recipes);
        }
        updateFilterIcon(filterSet);
        // Re-applies the current search text so an existing query also narrows the freshly set
        // items.
        recipeAdapter.filterItems(searchField.getText().toString());
    }

    /**
     * Repeat calls are harmless: the adapter, its layout manager choice and its click listener are
     * set up only on the first call, and the adapter is attached only while the RecyclerView has
     * none.
     */
    private void initAdapter() {
        if (recipeAdapter == null) {
            recipeAdapter = new ItemAdapter(getApplicationContext());
            if (recipeAdapter.isCompact()) {
                recyclerView.setLayoutManager(gridLayoutManager);
            } else {
                recyclerView.setLayoutManager(linearLayoutManager);
            }

            recipeAdapter.setListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The position is resolved through the adapter, so it refers to whatever items
                    // the adapter currently holds. The loading state set here is cleared in the
                    // RecipeEvent handler.
                    Recipe3 recipe = recipeAdapter.getItem(position);
                    setLoading(true);
                    ApiClient.getInstance().fetchRecipe(recipe.getId());
                    TrackingManager.getInstance().sendEventWithParams("Recipe_Opened", new String[]{recipe.getName()});
                }
            });
        }


        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(recipeAdapter);
        }
    }

    private void setClickListeners() {
        layoutToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each button first asks ClickGuard whether taps are blocked and drops the tap if
                // so.
                if (ClickGuard.isBlocked()) {
                    return;
                }

                // Flips the adapter's current compact flag; the adapter already exists because
                // setupRefresh calls initAdapter during setupListeners.
                updateLayout(!recipeAdapter.isCompact());
            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickGuard.isBlocked()) {
                    return;
                }
                openFilter();
            }
        });

        filterListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickGuard.isBlocked()) {
                    return;
                }
                openFilterList();
            }
        });
    }

    private void setupRefresh() {
        refreshLayout.setColorSchemeResources(R.color.app_tint, R.color.colorPrimary);
        // A swipe only requests the quick list; the spinner is ended by stopRefreshing in the
        // RecipeActionEvent handler.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ApiClient.getInstance().fetchQuickList();
            }
        });

        // Created here, just before initAdapter, because initAdapter assigns one of them to the
        // RecyclerView; the grid has two columns.
        linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        initAdapter();
    }

    private void setupSearch() {
        // Every callback is empty, so typing does not filter the list by itself; the text is
        // applied only in loadRecipes and by the search action below.
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchField.setText("");
            }
        });

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; returning false for other actions
                // leaves them to default handling. The text is read before the field is emptied
                // and then passed to the result screen.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchField.clearFocus();
                    ClickGuard.hideKeyboard(getApplicationContext(), v);
                    String searchText = v.getText().toString();
                    openFilterResults(searchText);
                    searchField.setText("");
                    return true;
                }
                return false;
            }

        });
    }

    @Override
    protected void initData() {
        searchField = findViewById(R.id.searchField);
        filterButton = findViewById(R.id.filterButton);
        filterListButton = findViewById(R.id.filterListButton);
        layoutToggleButton = findViewById(R.id.layoutToggleButton);
        clearSearchButton = findViewById(R.id.clearSearchButton);
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerView);

        // Styles the search field together with its clear button.
        ViewStyler.styleSearch(getApplicationContext(), searchField, clearSearchButton);
    }

    @Override
    protected void setupListeners() {
        // Order matters: setupRefresh runs last and creates the layout managers and the adapter
        // that the toggle listener later relies on.
        setupSearch();
        setClickListeners();
        setupRefresh();

        // The tip dialog is scheduled 1500 ms later on the RecyclerView, only while the session
        // has not marked it as shown; it comes back on each setup until the user confirms with the
        // box checked.
        if (!SessionManager.getInstance().isChooseRecipeTipsShown()) {
            if (recyclerView != null) {
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showTipsDialog();
                    }
                }, 1500);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RecipeEvent event) {
        // Status "0" is the success path. Favorite recipes open the details screen with a result
        // code, and all others open the lock-details screen. The loading state ends in both cases.
        if (event.status.equals("0")) {
            if (event.recipe.isFavorite()) {
                openDetails(event.recipe);
            } else {
                openLockDetails(event.recipe);
            }
        } else {
            ToastUtil.showToast(getApplicationContext(), event.message);
        }
        setLoading(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RecipeActionEvent event) {
        // The list is rebuilt from the cache before clear() is called. The refresh spinner and the
        // loading state are stopped whatever the status.
        if (event.status.equals("0")) {
            loadRecipes();
            RecipeCache.getInstance().clear();
        } else {
            ToastUtil.showToast(getApplicationContext(), event.message);
        }
        setLoading(false);
        stopRefreshing();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the two request codes used by this screen, and only with RESULT_OK, trigger a
        // refetch; everything still reaches super.
        if ((requestCode == 22632 || requestCode == 9923) && resultCode == RESULT_OK) {
            setLoading(true);
            ApiClient.getInstance().fetchQuickList();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Returning by the back key resets the recipe badge count to zero.
        SessionManager.getInstance().setBadgeRecipesCount(0);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // When a preparation filter was active, the cached list is emptied in place, so the next
        // onStart sees an empty cache and fetches again. The guide is reset so the next instance
        // starts unfiltered.
        RecipeCollection filter = SessionManager.getInstance().getRecipeGuide();
        if (filter != null) {
            RecipeCache.getInstance().getRecipes().clear();
        }

        SessionManager.getInstance().setRecipeGuide(null);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration comes before any request in this method, so a response event can be
        // delivered to this screen.
        EventBusRegistry.register(this);
        if (RecipeCache.getInstance().getRecipes().isEmpty()) {
            setLoading(true);
            ApiClient.getInstance().fetchQuickList();
        } else {
            loadRecipes();
        }
    }

    @Override
    protected void onStop() {
        // Events posted while the screen is stopped are not received by this instance.
        EventBusRegistry.unregister(this);
        super.onStop();
    }

    /**
     * The filter button shows one of two looks, each an icon paired with a background.
     */
    private void updateFilterIcon(boolean filterApplied) {
        if (filterApplied) {
            filterButton.setImageResource(R.drawable.icon_addfilter_active);
            filterButton.setBackgroundResource(R.drawable.button_primary);
        } else {
            filterButton.setImageResource(R.drawable.icon_addfilter);
            filterButton.setBackgroundResource(R.drawable.button_background);
        }
    }

    private void updateLayout(boolean compact) {
        initAdapter();
        // The flag is read back from the adapter after setting it, so the adapter's own state
        // decides the layout manager and the toggle icon.
        recipeAdapter.setCompact(compact);

        if (recipeAdapter.isCompact()) {
            recyclerView.setLayoutManager(gridLayoutManager);
            layoutToggleButton.setImageResource(R.drawable.icon_toggle_grid);
        } else {
            recyclerView.setLayoutManager(linearLayoutManager);
            layoutToggleButton.setImageResource(R.drawable.icon_toggle_list);
        }

        recyclerView.scheduleLayoutAnimation();
    }

    private void showTipsDialog() {
        final View customView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_tips_recipe_choose, null, false);
        TextView headerText = customView.findViewById(R.id.header);
        final View checkbox = customView.findViewById(R.id.checkbox);
        TextView positiveText = customView.findViewById(R.id.positiveButton);

        // The checkbox state is kept in the view tag as a Boolean, starting unchecked; both click
        // listeners below flip it and swap the background to match.
        checkbox.setTag(false);

        headerText.setText(R.string.dialog_tips_recipe_choose_text);

        checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isChecked = (boolean) checkbox.getTag();
                checkbox.setTag(!isChecked);
                if (isChecked) {
                    checkbox.setBackgroundResource(R.drawable.dialog_checkbox_inactive);
                } else {
                    checkbox.setBackgroundResource(R.drawable.dialog_checkbox_active);
                }
            }
        });

        // Tapping the positive text also flips the checkbox, exactly as tapping the checkbox
        // itself does.
        positiveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isChecked = (boolean) checkbox.getTag();
                checkbox.setTag(!isChecked);
                if (isChecked) {
                    checkbox.setBackgroundResource(R.drawable.dialog_checkbox_inactive);
                } else {
                    checkbox.setBackgroundResource(R.drawable.dialog_checkbox_active);
                }
            }
        });


        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_tips_recipe_choose_title)
                .setView(customView)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boolean isChecked = (boolean) checkbox.getTag();

                        // The tip is marked as shown only when the box is checked; otherwise it is
                        // scheduled again the next time setupListeners runs.
                        if (isChecked) {
                            SessionManager.getInstance().markChooseRecipeTipsShown();
                        }
                    }
                }).create();

        // Back presses and outside touches are ignored, so the OK button is the only way to close
        // the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // These lookups happen after show(), once the dialog's views exist; message is not used
        // further.
        TextView message = dialog.findViewById(android.R.id.message);
        TextView header = dialog.findViewById(R.id.alertTitle);

        Button positiveButton = dialog.findViewById(android.R.id.button1);
        Button negativeButton = dialog.findViewById(android.R.id.button2);

        ViewStyler.applyFont(getApplicationContext(), ViewStyler.fontStyle, header);
        ViewStyler.styleDialog(getApplicationContext(), customView, positiveButton, negativeButton);
    }
}
