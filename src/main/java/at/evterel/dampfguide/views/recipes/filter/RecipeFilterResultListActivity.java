/*
 * Lists recipes for a result screen. It shows either the cached quick list or, when the intent's
 * "isMy" extra is true, the cache's "my" recipes wrapped as Recipe3, narrowed by the session's
 * preparation-time filter and by a search text also taken from the intent. onStart registers for
 * bus events and either fetches the chosen list or shows the cached one through loadRecipes. A
 * RecipeActionEvent with status "0" reloads the list and empties the cache, and a successful
 * UpdateRecipeNoteRequest reloads it too. Tapping a row fetches the full recipe, whose RecipeEvent
 * opens the details or lock screen, and a RESULT_OK return refetches the list that matches the
 * mode.
 */
package at.evterel.dampfguide.views.recipes.filter;

import util.EventBusRegistry;
import util.Logger;
import util.ToastUtil;
import util.ViewStyler;

import events.RecipeActionEvent;
import events.RecipeEvent;
import events.UpdateRecipeNoteRequest;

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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.evterel.dampfguide.R;
import at.evterel.dampfguide.views.recipes.RecipeDetailsActivity;
import at.evterel.dampfguide.views.recipes.RecipeLockDetailsActivity;

import com.reddit.indicatorfastscroll.FastScrollerView;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collections;

import app.ui.list.SearchAdapter;

import com.reddit.indicatorfastscroll.FastScrollItemIndicator;

import org.greenrobot.eventbus.ThreadMode;

public class RecipeFilterResultListActivity extends GuideBaseActivity {
    private RecyclerView recipeList;
    private LinearLayoutManager layoutManager = null;
    private SearchAdapter adapter = null;
    private FastScrollerView fastScroller;
    /**
     * Set from the "isMy" extra; it chooses both which cache list is shown and which fetch
     * refreshes it.
     */
    private boolean showOwnRecipes = false;
    /**
     * Replaced by the "searchText" extra, which is null when the intent lacks it, and applied at
     * the end of every loadRecipes.
     */
    private String searchText = "";

    @Override
    protected void initData() {
        recipeList = findViewById(R.id.list);
        fastScroller = findViewById(R.id.fastscroller);
    }

    @Override
    protected String getHeaderTitle() {
        return getString(R.string.recipe_list_title);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_recipe_filter_result_list;
    }

    @Override
    protected void setupListeners() {
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras give false and null respectively.
            showOwnRecipes = intent.getBooleanExtra("isMy", false);
            searchText = intent.getStringExtra("searchText");
        }
        setupLayoutManager();


        // The tips dialog is posted 1.5 s later, and only while the session has not recorded the
        // tips as shown. A screen left by then shows none.
        if (!SessionManager.getInstance().isChooseRecipeTipsShown() && recipeList != null) {
            recipeList.postDelayed(new Runnable() {
                public void run() {
                    if (!isFinishing() && !isDestroyed()) showConfirmDialog();
                }
            }, 1500);
        }
    }


    private void openRecipeDetails(Recipe2 recipe) {
        SessionManager.getInstance().setRecipe(recipe);

        final Intent intent = new Intent(getApplicationContext(), RecipeDetailsActivity.class);
        startActivityForResult(intent, 22632);

        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    private void openLockDetails(Recipe2 recipe) {
        SessionManager.getInstance().setRecipe(recipe);

        final Intent intent = new Intent(getApplicationContext(), RecipeLockDetailsActivity.class);
        startActivity(intent);

        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    private void showRecipes(ArrayList<Recipe3> recipes) {
        // Sorts in place by name, ignoring case; with no filter in quick-list mode the list passed
        // in is the cache's own list.
        Collections.sort(recipes, (first, second) -> first.getName().compareToIgnoreCase(second.getName()));

        setupAdapter();

        adapter.setItems(recipes);
        recipeList.scheduleLayoutAnimation();
    }

    /**
     * Own recipes are Recipe2 and are wrapped one by one into new Recipe3 objects, so that branch
     * shows a fresh list, while quick-list recipes are used as the cache returns them. The
     * intent's search text is applied last, after showRecipes has created the adapter.
     */
    private void loadRecipes() {

        ArrayList<Recipe3> items = new ArrayList<>();
        RecipeCollection filter = SessionManager.getInstance().getRecipeGuide();
        if (filter == null) {
            Logger.debug("no filter");
            if (!showOwnRecipes) {
                ArrayList<Recipe3> records = RecipeCache.getInstance().getRecipes();
                showRecipes(records);
            } else {
                ArrayList<Recipe2> records = RecipeCache.getInstance().getMyRecipes();
                for (Recipe2 itemTmp : records) {
                    items.add(new Recipe3(itemTmp));
                }
                showRecipes(items);
            }
        } else {
            ArrayList<Recipe3> filterResults = new ArrayList<>();
            ArrayList<Recipe3> records = new ArrayList<>();
            if (showOwnRecipes) {
                ArrayList<Recipe2> recordsTemp = RecipeCache.getInstance().getMyRecipes();
                for (Recipe2 itemTmp : recordsTemp) {
                    records.add(new Recipe3(itemTmp));
                }
            } else {
                records = RecipeCache.getInstance().getRecipes();
            }
            for (Recipe3 item : records) {
                // if filter is not set, display all
                boolean isDisplay = filter.getPreparationTimes().isEmpty();
                // A recipe passes when an option's key equals its cooking-time level: options
                // keyed A and C keep a level-C recipe and drop a level-B one, and an empty option
                // set keeps all.
                for (SelectableOption selectable : filter.getPreparationTimes()) {
                    if (selectable.getKey().equals(item.getCookingTimeLevel())) {
                        isDisplay = true;
                        break;
                    }
                }
                if (isDisplay) {
                    filterResults.add(item);
                }
            }
            showRecipes(filterResults);
        }
        adapter.filter(searchText);
    }


    //////////////////////////////////////////////////////////////////////////////////////////
    private void setupAdapter() {
        // Creates the adapter once and attaches the layout manager only then; the attach step
        // wires the fast scroller, and there is no thumb view on this screen.
        if (adapter == null) {
            adapter = new SearchAdapter(getApplicationContext());

            recipeList.setLayoutManager(layoutManager);

            adapter.setListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Only the id goes to ApiClient; the RecipeEvent that answers it clears the
                    // loading state.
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
        }


    }

    private FastScrollItemIndicator getSectionLabel(Integer index) {
        // Uses the first letter of the name, upper-cased, as the fast-scroll label: "soup" gives
        // "S", and a null item gives an empty label.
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
        // Status "0" is success: favourites open the details screen with request code 22632, all
        // others the lock screen. Any other status only shows the message, and loading is cleared
        // either way.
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
            loadRecipes();
            RecipeCache.getInstance().clear();
        } else {
            ToastUtil.show(getApplicationContext(), event.message);
        }
        setLoading(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateRecipeNoteRequest event) {
        // Loading is cleared before the outcome is checked; on success the list is rebuilt from
        // the cache through loadRecipes.
        setLoading(false);
        if (event.status.equals("0")) {
            loadRecipes();
        } else {
            ToastUtil.show(getApplicationContext(), event.message);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On RESULT_OK under these codes the fetch follows the mode: the cookbook for own recipes,
        // the quick list otherwise.
        if ((requestCode == 22632 ||
                requestCode == 9923 ||
                requestCode == 9433) && resultCode == RESULT_OK) {
            setLoading(true);
            if (showOwnRecipes) {
                ApiClient.getInstance().fetchCookbook();
            } else {
                ApiClient.getInstance().fetchQuickList();
            }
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

    @Override
    protected void onDestroy() {
        // Only the default teardown runs, so the cache and the session's recipe guide are left as
        // they are.
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBusRegistry.register(this);

        // Each mode checks its own cache list. An empty one triggers a fetch with the loading
        // state on, and a filled one is shown at once.
        if (showOwnRecipes) {
            if (RecipeCache.getInstance().getMyRecipes().isEmpty()) {
                setLoading(true);
                ApiClient.getInstance().fetchCookbook();
            } else {
                loadRecipes();
            }

        } else {
            if (RecipeCache.getInstance().getRecipes().isEmpty()) {
                setLoading(true);
                ApiClient.getInstance().fetchQuickList();
            } else {
                loadRecipes();
            }
        }
    }

    @Override
    protected void onStop() {
        // Paired with the registration in onStart, so no events reach a stopped screen.
        EventBusRegistry.unregister(this);
        super.onStop();
    }


    private void setupLayoutManager() {
        // Must exist before the first setupAdapter call, which is the only call that attaches it.
        layoutManager = new LinearLayoutManager(getApplicationContext());
        setupAdapter();
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // DIALOG Hinweis
    //////////////////////////////////////////////////////////////////////////////////////////
    private void showConfirmDialog() {
        // Builds the tips dialog: the toggle and its label both flip the boolean tag, and OK
        // records the tips as shown only when the tag is set.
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
                // isChecked holds the state before the flip, so true now means unchecked and shows
                // list_unmark.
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
                        boolean isChecked = (boolean) toggle.getTag();
                        if (isChecked) {
                            SessionManager.getInstance().markChooseRecipeTipsShown();
                        }
                    }
                })
                .create();

        // Back and outside touches do not close it, so the dialog closes through OK, where the tag
        // is read.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        // Looked up after show(), once the dialog's views are in place.
        TextView messageTxt = alertDialog.findViewById(android.R.id.message);
        TextView tipsTxt = alertDialog.findViewById(R.id.tips);

        Button buttonPositive = alertDialog.findViewById(android.R.id.button1);
        Button buttonNegative = alertDialog.findViewById(android.R.id.button2);

        ViewStyler.applyTextStyle(getApplicationContext(), ViewStyler.TEXT_STYLE, tipsTxt);
        ViewStyler.applyStyle(getApplicationContext(), confirmDialog, buttonPositive, buttonNegative);
    }
}
