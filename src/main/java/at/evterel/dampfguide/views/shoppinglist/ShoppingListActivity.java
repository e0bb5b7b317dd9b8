/*
 * Shows the session's shopping list in a RecyclerView under three tabs, lets the user delete,
 * remove or share ingredient groups, and links to the recipe list and to login. setupListeners
 * reads the startFromRecipe extra, sets up the tabs, the list and the buttons, then loads
 * SessionManager's shopping list into the adapter. Selecting a tab switches the view state by
 * showing or hiding the action bar and the notes panel and by setting the adapter's edit mode. The
 * done and share-done buttons act only on groups whose isExpanded is true. Removals go through
 * SessionManager, and the list is reloaded from it afterwards; onResume shows the login footer
 * only while logged out.
 */
package at.evterel.dampfguide.views.shoppinglist;

import util.ClickGuard;
import util.ViewStyler;

import app.recipe.IngredientGroup;
import app.media.ShareHelper;
import app.session.SessionManager;
import app.ui.list.ExpandableItemAdapter;
import listener.OnChildActionListener;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.evterel.dampfguide.R;
import at.evterel.dampfguide.views.login.LoginRegisterActivity;
import at.evterel.dampfguide.views.recipes.RecipeListActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabItem;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import ui.GuideBaseActivity;

/**
 * Shopping list with three tabs; selectedTab is the selected tab (0 empty state, 1 entries,
 * 2 notes) and startedFromRecipe is true when the screen was opened with startFromRecipe set
 * to "1".
 */
public class ShoppingListActivity extends GuideBaseActivity {

    private TabLayout tabLayout = null;
    private TabItem entriesTab = null;
    private TabItem noteTab = null;
    private TabItem suggestionTab = null;
    private RecyclerView contentList = null;
    private FrameLayout emptyListInfo = null;
    private LinearLayout emptyListActions = null;
    private TextView deleteButton = null;
    private TextView doneButton = null;
    private LinearLayout notesWrapper = null;
    private TextView notesShareButton = null;
    private TextView notesShareDoneButton = null;
    private FloatingActionButton browseRecipesFab = null;

    private FrameLayout loginInfo = null;
    private TextView loginInfoText = null;
    private TextView loginButton = null;

    /**
     * Created lazily by ensureAdapter and shared by the state methods and the button handlers; it
     * exists once setupListeners has called setItems.
     */
    private ExpandableItemAdapter adapter = null;
    /**
     * Starts at 0 and is passed to setupTabs as the tab to tint; each tab selection updates it.
     */
    private int selectedTab = 0;
    private boolean startedFromRecipe = false;

    /**
     * Toggles the login footer; GONE removes it from the layout instead of leaving empty space.
     */
    private void setFooterVisible(boolean visible) {
        loginInfo.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * State for tab 0: both the delete/done bar and the notes panel are hidden and edit mode is
     * off.
     */
    private void showEmptyState() {
        emptyListActions.setVisibility(View.GONE);
        notesWrapper.setVisibility(View.GONE);
        ensureAdapter();
        adapter.setEditMode(false);
    }

    /**
     * State for tab 2: the notes panel with its share buttons is shown and the delete/done bar is
     * hidden.
     */
    private void showNotesState() {
        emptyListActions.setVisibility(View.GONE);
        notesWrapper.setVisibility(View.VISIBLE);
        ensureAdapter();
        adapter.setEditMode(true);
    }

    /**
     * Opens the login screen on top of this one; the two numbers are passed as the enter and exit
     * animation resources.
     */
    private void openLogin() {
        var loginIntent = new Intent(getApplicationContext(), LoginRegisterActivity.class);
        startActivity(loginIntent);
        overridePendingTransition(2130772028, 2130772031);
    }

    /**
     * If the screen was not opened from a recipe, it starts the recipe list and finishes itself.
     * Otherwise it returns RESULT_OK to the caller and closes through the base class's
     * finishWithTransition.
     */
    private void openRecipesOrFinish() {
        if (!startedFromRecipe) {
            var recipesIntent = new Intent(getApplicationContext(), RecipeListActivity.class);
            startActivity(recipesIntent);
            overridePendingTransition(2130772028, 2130772031);
            finish();
        } else {
            setResult(RESULT_OK);
            finishWithTransition();
        }
    }

    /**
     * Used after every change to the session's list, so the adapter shows SessionManager's current
     * contents.
     */
    private void setItems(ArrayList<IngredientGroup> items) {
        ensureAdapter();
        adapter.setItems(items);
    }

    /**
     * Creates the adapter once and attaches it only if the list has none, so every state method
     * can use adapter without a null check. Needs contentList from initData.
     */
    private void ensureAdapter() {
        if (adapter == null) {
            adapter = new ExpandableItemAdapter(new ArrayList<>());
            adapter.setListener(new OnChildActionListener() {

                @Override
                public void onItemClick(int groupIndex, int childIndex) {
                    var item = SessionManager.getInstance().getShoppingList().get(groupIndex);
                }

            });
        }

        if (contentList.getAdapter() == null) {
            contentList.setAdapter(adapter);
        }
    }

    /**
     * Colors the tab strip, attaches the selection listener and defers the initial icon tint. No
     * show method is called for start here, so until the user picks a tab the panels keep the
     * visibility set in the layout.
     */
    private void setupTabs(int start) {
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getApplicationContext(), R.color.tab_indicator_light));
        tabLayout.setTabTextColors(ContextCompat.getColor(getApplicationContext(), R.color.tab_text_normal), ContextCompat.getColor(getApplicationContext(), R.color.tab_selected));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            // Reselecting a tab only reapplies the tint and does not rebuild the state.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab.getIcon() != null) {
                    tab.getIcon().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.tab_selected), PorterDuff.Mode.SRC_IN);
                }
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getIcon() != null) {
                    tab.getIcon().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.tab_selected), PorterDuff.Mode.SRC_IN);
                }

                // Positions 0, 1 and 2 map to the three states; any other position still updates
                // selectedTab but leaves the current panels unchanged.
                selectedTab = tab.getPosition();

                switch (selectedTab) {
                    case 0:
                        showEmptyState();
                        break;
                    case 1:
                        showEntriesList();
                        break;
                    case 2:
                        showNotesState();
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getIcon() != null) {
                    // Clearing the filter restores the icon's own colors.
                    tab.getIcon().setColorFilter(null);
                }
            }

        });

        // Tint only the icon of the initially selected tab
        tabLayout.post(new Runnable() {

            @Override
            public void run() {
                // With start 0 and three tabs, tab 0's icon is tinted and the filters on tabs 1
                // and 2 are cleared; tabs or icons that are null are skipped.
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    var selected = tabLayout.getTabAt(i);
                    if (selected != null) {
                        if (start == i) {
                            if (selected.getIcon() != null) {
                                selected.getIcon().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.tab_selected), PorterDuff.Mode.SRC_IN);
                            }
                        } else {
                            if (selected.getIcon() != null) {
                                selected.getIcon().setColorFilter(null);
                            }
                        }
                    }
                }
            }

        });
    }

    /**
     * Each handler returns early when ClickGuard.isClickBlocked() is true, so a blocked click does
     * nothing.
     */
    private void setupClickListeners() {
        browseRecipesFab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(@NonNull View v) {
                if (ClickGuard.isClickBlocked()) {
                    return;
                }

                openRecipesOrFinish();
            }

        });

        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(@NonNull View v) {
                if (ClickGuard.isClickBlocked()) {
                    return;
                }

                // Clears the session's list, then reloads the adapter from it so the screen shows
                // the empty list.
                SessionManager.getInstance().clearShoppingList();
                setItems(SessionManager.getInstance().getShoppingList());
            }

        });

        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(@NonNull View v) {
                if (ClickGuard.isClickBlocked()) {
                    return;
                }

                // Collects the expanded groups from the adapter and removes them from the session.
                // For example, with A expanded, B collapsed and C expanded, A and C are removed
                // and B stays. If no group is expanded, an empty array is passed.
                var root = adapter.getItems();

                var groups = new ArrayList<IngredientGroup>();
                for (var group : root) {
                    if (group.isExpanded()) {
                        groups.add(group);
                    }
                }
                SessionManager.getInstance().removeShoppingItems(groups.toArray(new IngredientGroup[groups.size()]));
                setItems(SessionManager.getInstance().getShoppingList());
            }

        });

        notesShareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(@NonNull View v) {
                if (ClickGuard.isClickBlocked()) {
                    return;
                }

                // Shares every group the adapter holds, whether expanded or not.
                var root = adapter.getItems();
                shareItems(root);
            }

        });

        notesShareDoneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(@NonNull View v) {
                if (ClickGuard.isClickBlocked()) {
                    return;
                }

                var root = adapter.getItems();

                var groups = new ArrayList<IngredientGroup>();
                for (var group : root) {
                    if (group.isExpanded()) {
                        groups.add(group);
                    }
                }
                // Unlike the plain share button, nothing is shared when no group is expanded.
                if (groups.size() > 0) {
                    shareItems(groups);
                }
            }

        });

        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(@NonNull View v) {
                if (ClickGuard.isClickBlocked()) {
                    return;
                }

                openLogin();
            }

        });
    }

    /**
     * Sets the layout manager and the scroll listener that hides or shows the FAB, then attaches
     * the adapter through ensureAdapter.
     */
    private void setupRecyclerView() {
        contentList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        contentList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView v, int h, int v2) {
                super.onScrolled(v, h, v2);

                // v2 is the vertical scroll delta: positive while scrolling down and negative
                // while scrolling up. A delta of 0 leaves the FAB as it is.
                if (v2 > 0) {
                    // Scrolled down
                    setFabVisible(false);
                } else if (v2 < 0) {
                    // Scrolled up
                    setFabVisible(true);
                }
            }

        });
        ensureAdapter();
    }

    /**
     * Builds plain text: each group's title on its own line, then one " - value unit name" line
     * for each ingredient whose status is not "1". From the second group on, three newlines come
     * first. For example, group Base with 10 ml PG (status "0") and 5 ml VG (status "1") gives
     * "Base\n - 10 ml PG\n".
     */
    private void shareItems(List<IngredientGroup> entries) {
        var builder = new StringBuilder();
        for (var item : entries) {
            if (builder.length() != 0) {
                builder.append("\n");
                builder.append("\n");
                builder.append("\n");
            }

            builder.append(item.getTitle());
            builder.append("\n");

            var ingredients = item.getIngredients();
            for (var i = 0; i < ingredients.size(); i++) {
                var ingredient = ingredients.get(i);
                if (!"1".equals(ingredient.getStatus())) {
                    builder.append(" - ");
                    builder.append(ingredient.getValue());
                    builder.append(" ");
                    builder.append(ingredient.getUnit());
                    builder.append(" ");
                    builder.append(ingredient.getName());
                    builder.append("\n");
                }
            }
        }

        var share = new ShareHelper(this, "", builder.toString(), null, null);
        share.share();
    }

    /**
     * State for tab 1: the delete/done bar is shown, the notes panel is hidden and edit mode is
     * on.
     */
    private void showEntriesList() {
        emptyListActions.setVisibility(View.VISIBLE);
        notesWrapper.setVisibility(View.GONE);
        ensureAdapter();
        adapter.setEditMode(true);
    }

    /**
     * Calls show only when the FAB is not already visible and hide only when it is, so repeated
     * scroll callbacks in one direction do not call them again and again.
     */
    public void setFabVisible(boolean visible) {
        if (visible) {
            if (browseRecipesFab.getVisibility() != View.VISIBLE) {
                browseRecipesFab.show();
            }
        } else {
            if (browseRecipesFab.getVisibility() == View.VISIBLE) {
                browseRecipesFab.hide();
            }
        }
    }

    @Override
    protected void initData() {
        // The tab items are looked up here, but the tab listener relies only on tab positions.
        tabLayout = findViewById(R.id.shopping_list_tab_layout);
        entriesTab = findViewById(R.id.shopping_list_tab_entries);
        noteTab = findViewById(R.id.shopping_list_tab_note);
        suggestionTab = findViewById(R.id.shopping_list_tab_suggestion);
        contentList = findViewById(R.id.shopping_list_content);
        emptyListInfo = findViewById(R.id.shopping_list_empty_list_info);
        emptyListActions = findViewById(R.id.shopping_list_empty_list_actions);
        deleteButton = findViewById(R.id.shopping_list_delete_button);
        doneButton = findViewById(R.id.shopping_list_done_button);
        notesWrapper = findViewById(R.id.shopping_list_notes_wrapper);
        notesShareButton = findViewById(R.id.shopping_list_notes_share_button);
        notesShareDoneButton = findViewById(R.id.shopping_list_notes_share_done_button);
        browseRecipesFab = findViewById(R.id.shopping_list_browse_recipes_fab);
        loginInfo = findViewById(R.id.shopping_list_login_info);
        loginInfoText = findViewById(R.id.shopping_list_login_info_text);
        loginButton = findViewById(R.id.shopping_list_login_info_login_button);

        ViewStyler.apply(getApplicationContext(), emptyListInfo, notesWrapper, loginInfo);
    }

    @Override
    protected String getHeaderTitle() {
        return getString(R.string.shopping_list_title);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_shopping_list;
    }

    @Override
    protected void setupListeners() {
        // Guards the extra lookup in case there is no intent.
        var data = getIntent();
        if (data != null) {
            // "1".equals is false for a missing extra, so startedFromRecipe stays false.
            startedFromRecipe = "1".equals(data.getStringExtra("startFromRecipe"));
        }

        // Order matters: the tabs and the RecyclerView are set up before setItems fills the
        // adapter, and the click listeners are in place before the user can act.
        setupTabs(selectedTab);
        setupRecyclerView();
        setupClickListeners();
        setItems(SessionManager.getInstance().getShoppingList());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs each time the screen comes back into view, for example after the login
        // screen closes, so the footer follows the current login state.
        setFooterVisible(!SessionManager.getInstance().isLoggedIn());
    }

}
