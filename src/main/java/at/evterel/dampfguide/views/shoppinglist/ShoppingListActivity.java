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
 * Shopping list with three tabs; M is the selected tab (0 empty state, 1 entries, 2 notes) and N
 * is true when the screen was opened with startFromRecipe set to "1".
 */
public class ShoppingListActivity extends GuideBaseActivity {

    private TabLayout v = null;
    private TabItem w = null;
    private TabItem x = null;
    private TabItem y = null;
    private RecyclerView z = null;
    private FrameLayout A = null;
    private LinearLayout B = null;
    private TextView C = null;
    private TextView D = null;
    private LinearLayout E = null;
    private TextView F = null;
    private TextView G = null;
    private FloatingActionButton H = null;

    private FrameLayout I = null;
    private TextView J = null;
    private TextView K = null;

    private ExpandableItemAdapter L = null;
    private int M = 0;
    private boolean N = false;

    private void setFooterVisible(boolean visible) {
        I.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Unlike the other two tabs, this one turns edit mode off.
     */
    private void showEmptyState() {
        B.setVisibility(View.GONE);
        E.setVisibility(View.GONE);
        ensureAdapter();
        L.setEditMode(false);
    }

    private void showNotesState() {
        B.setVisibility(View.GONE);
        E.setVisibility(View.VISIBLE);
        ensureAdapter();
        L.setEditMode(true);
    }

    private void openLogin() {
        var loginIntent = new Intent(getApplicationContext(), LoginRegisterActivity.class);
        startActivity(loginIntent);
        overridePendingTransition(2130772028, 2130772031);
    }

    /**
     * When opened from a recipe, the caller gets RESULT_OK and this screen closes; otherwise the
     * recipe list is started and this activity finishes.
     */
    private void openRecipesOrFinish() {
        if (!N) {
            var recipesIntent = new Intent(getApplicationContext(), RecipeListActivity.class);
            startActivity(recipesIntent);
            overridePendingTransition(2130772028, 2130772031);
            finish();
        } else {
            setResult(RESULT_OK);
            finishWithTransition();
        }
    }

    private void setItems(ArrayList<IngredientGroup> items) {
        ensureAdapter();
        L.setItems(items);
    }

    /**
     * Creates the adapter once and attaches it only if the list has none, so every state method
     * can use L without a null check. Needs z from initData.
     */
    private void ensureAdapter() {
        if (L == null) {
            L = new ExpandableItemAdapter(new ArrayList<>());
            L.setListener(new OnChildActionListener() {

                @Override
                public void onItemClick(int groupIndex, int childIndex) {
                    var item = SessionManager.getInstance().getShoppingList().get(groupIndex);
                }

            });
        }

        if (z.getAdapter() == null) {
            z.setAdapter(L);
        }
    }

    private void setupTabs(int start) {
        v.setSelectedTabIndicatorColor(ContextCompat.getColor(getApplicationContext(), 2131034132));
        v.setTabTextColors(ContextCompat.getColor(getApplicationContext(), 2131034173), ContextCompat.getColor(getApplicationContext(), 2131034133));

        v.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab.getIcon() != null) {
                    tab.getIcon().setColorFilter(ContextCompat.getColor(getApplicationContext(), 2131034133), PorterDuff.Mode.SRC_IN);
                }
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getIcon() != null) {
                    tab.getIcon().setColorFilter(ContextCompat.getColor(getApplicationContext(), 2131034133), PorterDuff.Mode.SRC_IN);
                }

                // Values 0–2 pick the panel; any other value leaves the panels as they are.
                M = tab.getPosition();

                switch (M) {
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
                    tab.getIcon().setColorFilter(null);
                }
            }

        });

        // Tint only the icon of the initially selected tab
        v.post(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < v.getTabCount(); i++) {
                    var selected = v.getTabAt(i);
                    if (selected != null) {
                        if (start == i) {
                            if (selected.getIcon() != null) {
                                selected.getIcon().setColorFilter(ContextCompat.getColor(getApplicationContext(), 2131034133), PorterDuff.Mode.SRC_IN);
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

    private void setupClickListeners() {
        H.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(@NonNull View v) {
                if (ClickGuard.isClickBlocked()) {
                    return;
                }

                openRecipesOrFinish();
            }

        });

        C.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(@NonNull View v) {
                if (ClickGuard.isClickBlocked()) {
                    return;
                }

                // The adapter is refilled from the session, so the list matches the session after
                // clearing.
                SessionManager.getInstance().clearShoppingList();
                setItems(SessionManager.getInstance().getShoppingList());
            }

        });

        D.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(@NonNull View v) {
                if (ClickGuard.isClickBlocked()) {
                    return;
                }

                // Groups whose isExpanded is true are removed. If there are none, a zero-length
                // array is passed, and the list is then reloaded from the session.
                var root = L.getItems();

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

        F.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(@NonNull View v) {
                if (ClickGuard.isClickBlocked()) {
                    return;
                }

                // Shares every group, including when there are none (empty text).
                var root = L.getItems();
                shareItems(root);
            }

        });

        G.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(@NonNull View v) {
                if (ClickGuard.isClickBlocked()) {
                    return;
                }

                var root = L.getItems();

                var groups = new ArrayList<IngredientGroup>();
                for (var group : root) {
                    if (group.isExpanded()) {
                        groups.add(group);
                    }
                }
                // Only expanded groups are shared; with none expanded nothing happens.
                if (groups.size() > 0) {
                    shareItems(groups);
                }
            }

        });

        K.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(@NonNull View v) {
                if (ClickGuard.isClickBlocked()) {
                    return;
                }

                openLogin();
            }

        });
    }

    private void setupRecyclerView() {
        z.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        z.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView v, int h, int v2) {
                super.onScrolled(v, h, v2);

                // A scroll of 0 changes nothing, so the button keeps its current visibility.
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
     * Builds plain text with one title line per group and one " - value unit name" line per
     * ingredient. Ingredients whose status is "1" are left out. Groups after the first are
     * preceded by three extra newlines, e.g. "A\n - 2 ml X\n\n\n\nB\n".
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

    private void showEntriesList() {
        B.setVisibility(View.VISIBLE);
        E.setVisibility(View.GONE);
        ensureAdapter();
        L.setEditMode(true);
    }

    public void setFabVisible(boolean visible) {
        // t runs only while the button is not visible and m only while it is, so repeated scroll
        // events in one direction call each at most once per change.
        if (visible) {
            if (H.getVisibility() != View.VISIBLE) {
                H.show();
            }
        } else {
            if (H.getVisibility() == View.VISIBLE) {
                H.hide();
            }
        }
    }

    @Override
    protected void initData() {
        v = (TabLayout) findViewById(R.id.shopping_list_tab_layout);
        w = (TabItem) findViewById(R.id.shopping_list_tab_entries);
        x = (TabItem) findViewById(R.id.shopping_list_tab_note);
        y = (TabItem) findViewById(R.id.shopping_list_tab_suggestion);
        z = (RecyclerView) findViewById(R.id.shopping_list_content);
        A = (FrameLayout) findViewById(R.id.shopping_list_empty_list_info);
        B = (LinearLayout) findViewById(R.id.shopping_list_empty_list_actions);
        C = (TextView) findViewById(R.id.shopping_list_delete_button);
        D = (TextView) findViewById(R.id.shopping_list_done_button);
        E = (LinearLayout) findViewById(R.id.shopping_list_notes_wrapper);
        F = (TextView) findViewById(R.id.shopping_list_notes_share_button);
        G = (TextView) findViewById(R.id.shopping_list_notes_share_done_button);
        H = (FloatingActionButton) findViewById(R.id.shopping_list_browse_recipes_fab);
        I = (FrameLayout) findViewById(R.id.shopping_list_login_info);
        J = (TextView) findViewById(R.id.shopping_list_login_info_text);
        K = (TextView) findViewById(R.id.shopping_list_login_info_login_button);

        ViewStyler.apply(getApplicationContext(), A, E, I);
    }

    @Override
    protected String getHeaderTitle() {
        return getString(2131821030);
    }

    @Override
    protected int getLayoutResId() {
        return 2131427376;
    }

    @Override
    protected void setupListeners() {
        var data = getIntent();
        if (data != null) {
            // "1".equals is false for a missing extra, so N stays false.
            N = "1".equals(data.getStringExtra("startFromRecipe"));
        }

        // Order matters: setupRecyclerView sets the layout manager before ensureAdapter attaches
        // the adapter, and setItems runs last, once the listeners exist.
        setupTabs(M);
        setupRecyclerView();
        setupClickListeners();
        setItems(SessionManager.getInstance().getShoppingList());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, so the login footer follows the session state after returning
        // from the login screen.
        setFooterVisible(!SessionManager.getInstance().isLoggedIn());
    }

}
