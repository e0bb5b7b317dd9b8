/*
 * Shows the cached quick-list recipes sorted by name, narrowed by the preparation-time options in
 * the session's recipe guide and by the search text, and opens a recipe when a row is tapped.
 * onStart registers for bus events and either fetches the list or, when the cache already holds
 * recipes, runs applyFilter at once. A RecipeActionEvent with status "0" runs applyFilter and then
 * empties the cache. A tap asks ApiClient for the full recipe, and the RecipeEvent that answers
 * opens either the details or the lock screen. A RESULT_OK return from the details or filter
 * screen refetches the list, and leaving the screen drops the recipe guide so the next visit
 * starts unfiltered.
 */
package at.evterel.dampfguide.views.recipes.filter;

import util.ClickGuard;
import util.EventBusRegistry;
import util.Logger;
import util.ToastUtil;
import util.ViewStyler;

import events.RecipeActionEvent;
import events.RecipeEvent;

import cache.RecipeCache;

import app.recipe.Recipe2;
import app.recipe.Recipe3;
import app.recipe.SelectableOption;

import app.recipe2.RecipeCollection;

import app.session.SessionManager;

import app.api.ApiClient;

import listeners.OnItemClickListener;

import analytics.TrackingManager;

import ui.GuideBaseActivity;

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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.evterel.dampfguide.R;
import at.evterel.dampfguide.views.recipes.RecipeDetailsActivity;
import at.evterel.dampfguide.views.recipes.RecipeLockDetailsActivity;

import com.reddit.indicatorfastscroll.FastScrollerThumbView;
import com.reddit.indicatorfastscroll.FastScrollerView;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collections;

import app.ui.list.SearchAdapter;

import com.reddit.indicatorfastscroll.FastScrollItemIndicator;

import org.greenrobot.eventbus.ThreadMode;

public class RecipeFilterListActivity extends GuideBaseActivity {
    private ImageView filterButton;
    private RecyclerView recipeList;
    private EditText searchField;
    private TextView clearButton;
    /**
     * Created in setupLayoutManager just before the first setupAdapter call, which is the only
     * call that hands it to the list.
     */
    private LinearLayoutManager layoutManager = null;
    /**
     * Created once, on the first setupAdapter call, and kept for the life of the screen;
     * applyFilter and the search action both call into it, so it must exist by then.
     */
    private SearchAdapter adapter = null;
    private FastScrollerView fastScroller;
    private FastScrollerThumbView fastScrollerThumb;

    @Override
    protected void initData() {
        filterButton = findViewById(R.id.filter_button);
        searchField = findViewById(R.id.input_search);
        clearButton = findViewById(R.id.input_search_clear_button);
        recipeList = findViewById(R.id.list);
        fastScroller = findViewById(R.id.fastscroller);
        fastScrollerThumb = findViewById(R.id.fastscroller_thumb);

        ViewStyler.applyStyle(getApplicationContext(), searchField, clearButton);
    }

    @Override
    protected String getHeaderTitle() {
        return getString(R.string.choose_recipe);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_recipe_filter_list;
    }

    @Override
    protected void setupListeners() {
        setupSearchListeners();
        setupFilterButton();
        setupLayoutManager();

        // The tips dialog is posted 1.5 s later on the list's queue, and only while the session
        // has not recorded the tips as shown. A screen left by then shows none.
        if (!SessionManager.getInstance().isChooseRecipeTipsShown() && recipeList != null) {
            recipeList.postDelayed(new Runnable() {
                public void run() {
                    if (!isFinishing() && !isDestroyed()) showConfirmDialog();
                }
            }, 1500);
        }
    }


    //////////////////////////////////////////////////////////////////////////////////////////
    private void openRecipeDetails(Recipe2 recipe) {
        // The recipe travels through the session; the intent itself carries no extras.
        SessionManager.getInstance().setRecipe(recipe);

        final Intent intent = new Intent(getApplicationContext(), RecipeDetailsActivity.class);
        // Request code 22632 lets onActivityResult refetch the list when the details screen
        // finishes with RESULT_OK.
        startActivityForResult(intent, 22632);

        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    private void startFilterActivity() {
        final Intent intent = new Intent(getApplicationContext(), RecipeFilterActivity.class);
        // A RESULT_OK return under 9433 makes onActivityResult refetch the list, and applyFilter
        // then uses whatever recipe guide the session holds at that point.
        startActivityForResult(intent, 9433);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    private void openLockDetails(Recipe2 recipe) {
        SessionManager.getInstance().setRecipe(recipe);

        final Intent intent = new Intent(getApplicationContext(), RecipeLockDetailsActivity.class);
        // Started without a request code, so leaving the lock screen triggers no refetch.
        startActivity(intent);

        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    private void showRecipes(ArrayList<Recipe3> recipes) {
        // Sorts in place, case-insensitively by name, so "apple", "Banana", "cherry" keep that
        // order; in the no-filter path the list handed in is the cache's own list, which is
        // reordered too.
        Collections.sort(recipes, (first, second) -> first.getName().compareToIgnoreCase(second.getName()));

        // Makes sure the adapter exists and is attached to the list before items are set on it.
        setupAdapter();

        adapter.setItems(recipes);
        // Replays the list's layout animation for the new contents.
        recipeList.scheduleLayoutAnimation();
    }

    /**
     * Rebuilds the shown list from the cache and then reapplies the search text in the field. A
     * recipe guide in the session counts as an active filter even when its preparation-time set is
     * empty, in which case every recipe passes. The filter icon therefore reflects whether a guide
     * is set, not whether anything was removed.
     */
    private void applyFilter() {
        RecipeCollection filter = SessionManager.getInstance().getRecipeGuide();

        ArrayList<Recipe3> items = new ArrayList<>();
        boolean isFilter = true;
        if (filter == null) {
            Logger.debug("no filter");
            isFilter = false;
            items = RecipeCache.getInstance().getRecipes();
            showRecipes(items);
        } else {
            ArrayList<Recipe3> records = RecipeCache.getInstance().getRecipes();
            for (Recipe3 item : records) {
                // if filter is not set, display all
                boolean isDisplay = filter.getPreparationTimes().isEmpty();
                // A recipe passes when any selected option's key equals its cooking-time level:
                // with options keyed A and C, a recipe at level C is kept and one at level B is
                // dropped.
                for (SelectableOption selectable : filter.getPreparationTimes()) {
                    if (selectable.getKey().equals(item.getCookingTimeLevel())) {
                        isDisplay = true;
                        break;
                    }
                }
                if (isDisplay) {
                    items.add(item);
                }
            }
            showRecipes(items);
        }

        updateFilterIcon(isFilter);

        // Runs after showRecipes, so the adapter is non-null and the search text narrows the
        // freshly set items.
        adapter.filter(searchField.getText().toString());
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    private void setupAdapter() {
        // The first call builds the adapter, its click listener and the layout-manager hookup. The
        // attach step below runs whenever the list has no adapter and wires the fast scroller and
        // its thumb to it, so repeated calls do not repeat this work.
        if (adapter == null) {
            adapter = new SearchAdapter(getApplicationContext());

            recipeList.setLayoutManager(layoutManager);

            adapter.setListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Only the id is sent; the full recipe comes back later as the RecipeEvent
                    // handled below, which also clears the loading state.
                    Recipe3 item = adapter.getItem(position);
                    setLoading(true);
                    ApiClient.getInstance().fetchRecipe(item.getId());
                    TrackingManager.getInstance().sendEventWithParams("Recipe_Opened", new String[]{item.getName()});
                }
            });
        }
        if (recipeList.getAdapter() == null) {
            recipeList.setAdapter(adapter);
            fastScroller.setupWithRecyclerView(recipeList, index -> getSectionLabel(index));
            fastScrollerThumb.setupWithFastScroller(fastScroller);
        }
    }

    private FastScrollItemIndicator getSectionLabel(Integer index) {
        // Labels each row's fast-scroll section with the first letter of its name, upper-cased, so
        // "pasta" gives "P"; a null item yields an empty label.
        Recipe3 recipe3 = adapter.getItem(index);
        if (recipe3 != null) {
            return new FastScrollItemIndicator.Text(recipe3.getName().substring(0, 1).toUpperCase());
        }
        return new FastScrollItemIndicator.Text("");
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // EVENTS
    //////////////////////////////////////////////////////////////////////////////////////////
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RecipeEvent event) {
        // Status "0" is success. With MAIN thread mode the bus delivers this on the UI thread, so
        // screens can be started directly. Favourites open the full details with a request code,
        // all others the lock screen, and any other status only shows the message. Loading is
        // cleared in both cases.
        if (event.status.equals("0")) {
            if (event.recipe.isFavorite()) {
                openRecipeDetails(event.recipe);
            } else {
                openLockDetails(event.recipe);
            }
        } else {
            ToastUtil.show(getApplicationContext(), event.message);
        }
        setLoading(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RecipeActionEvent event) {
        if (event.status.equals("0")) {
            // show the loaded recipes, then clear the cache
            applyFilter();
            RecipeCache.getInstance().clear();
        } else {
            ToastUtil.show(getApplicationContext(), event.message);
        }
        setLoading(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 22632 (details) and 9433 (filter), and also 9923, trigger a fresh quick-list fetch
        // on RESULT_OK; other codes or results go straight to the superclass.
        if ((requestCode == 22632 ||
                requestCode == 9923 ||
                requestCode == 9433) && resultCode == RESULT_OK) {
            setLoading(true);
            ApiClient.getInstance().fetchQuickList();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // BUTTON LISTENERS
    //////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onBackPressed() {
        // Resets the recipes badge count in the session before leaving.
        SessionManager.getInstance().setBadgeRecipesCount(0);

        super.onBackPressed();
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // REGISTER TO EVENT BUS
    //////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onDestroy() {
        // The cache's recipe list is emptied only when a guide was set. The guide is then dropped,
        // so a later visit starts unfiltered and shows the filter_off icon.
        if (SessionManager.getInstance().getRecipeGuide() != null) {
            RecipeCache.getInstance().getRecipes().clear();
        }

        SessionManager.getInstance().setRecipeGuide(null);

        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means events arriving while the screen is
        // stopped are not delivered to it.
        EventBusRegistry.register(this);

        // An empty cache starts a fetch with the loading state on; otherwise the cached list is
        // shown at once. This runs again on every return to the screen.
        if (RecipeCache.getInstance().getRecipes().isEmpty()) {
            setLoading(true);
            ApiClient.getInstance().fetchQuickList();
        } else {
            applyFilter();
        }
    }

    @Override
    protected void onStop() {
        EventBusRegistry.unregister(this);
        super.onStop();
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    private void setupLayoutManager() {
        // Must come before setupAdapter, which attaches this manager only in the call that first
        // creates the adapter.
        layoutManager = new LinearLayoutManager(getApplicationContext());
        setupAdapter();
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    private void setupSearchListeners() {
        // All three callbacks are empty, so typing alone never filters; the list narrows only on
        // the keyboard's search action below.
        searchField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the field only. The adapter keeps its current search until the next
                // search action or applyFilter, which reads the now-empty field.
                searchField.setText("");
            }
        });

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles only the search key and returns true to consume it; other actions return
                // false and get the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchField.clearFocus();
                    ClickGuard.hideKeyboard(getApplicationContext(), v);

                    String filterValue = v.getText().toString();
                    adapter.filter(filterValue);

                    // An empty query hides the clear button; a non-empty one shows it if it was
                    // not already visible.
                    if (filterValue.isEmpty()) {
                        clearButton.setVisibility(View.GONE);
                    } else if (clearButton.getVisibility() != View.VISIBLE) {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    private void setupFilterButton() {
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are dropped while ClickGuard.isDebounced() returns true.
                if (ClickGuard.isDebounced()) return;

                startFilterActivity();
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    private void updateFilterIcon(boolean isFilter) {
        // true selects the filter_on image and background, false the filter_off pair.
        if (isFilter) {
            filterButton.setImageResource(R.drawable.filter_on);
            filterButton.setBackgroundResource(R.drawable.btn_filter_on_bg);
        } else {
            filterButton.setImageResource(R.drawable.filter_off);
            filterButton.setBackgroundResource(R.drawable.btn_filter_off_bg);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // DIALOG
    //////////////////////////////////////////////////////////////////////////////////////////
    private void showConfirmDialog() {
        // The toggle and its text label run the same flip, so tapping either one checks or
        // unchecks the box.
        LayoutInflater li = LayoutInflater.from(getApplicationContext());
        final View confirmDialog = li.inflate(R.layout.layout_confirm, null, false);

        TextView message = confirmDialog.findViewById(R.id.message);
        final View toggle = confirmDialog.findViewById(R.id.toggle);
        TextView checkbox = confirmDialog.findViewById(R.id.checkbox_text);

        // the tag holds whether the tips are not to be shown again
        toggle.setTag(false);

        message.setText(R.string.tips_choose_recipe);
        toggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean isChecked = (boolean) toggle.getTag();
                toggle.setTag(!isChecked);
                // isChecked is the state before the flip: true means the box is being unchecked,
                // so list_unmark is shown.
                if (isChecked) {
                    toggle.setBackgroundResource(R.drawable.list_unmark);
                } else {
                    toggle.setBackgroundResource(R.drawable.list_mark);
                }
            }
        });

        checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = (boolean) toggle.getTag();
                toggle.setTag(!isChecked);
                if (isChecked) {
                    toggle.setBackgroundResource(R.drawable.list_unmark);
                } else {
                    toggle.setBackgroundResource(R.drawable.list_mark);
                }
            }
        });

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.tips)
                .setView(confirmDialog)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Only a checked box records the tips as shown; pressing OK unchecked lets
                        // the dialog appear again on a later visit.
                        boolean isChecked = (boolean) toggle.getTag();
                        if (isChecked) {
                            SessionManager.getInstance().markChooseRecipeTipsShown();
                        }
                    }
                })
                .create();

        // Neither back nor an outside touch closes it, so the dialog closes through OK, where the
        // checkbox state is read.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        // These lookups follow show(), since the dialog's views are in place only once it has been
        // shown.
        TextView messageTxt = alertDialog.findViewById(android.R.id.message);
        TextView tipsTxt = alertDialog.findViewById(R.id.tips);

        Button buttonPositive = alertDialog.findViewById(android.R.id.button1);
        Button buttonNegative = alertDialog.findViewById(android.R.id.button2);

        ViewStyler.applyTextStyle(getApplicationContext(), ViewStyler.TEXT_STYLE, tipsTxt);
        ViewStyler.applyStyle(getApplicationContext(), confirmDialog, buttonPositive, buttonNegative);
    }
}
