/*
 * Shows one oven feature from RecipeCache and lets a logged-in user rename it, by picking a listed
 * alias or typing custom text for the last entry. The feature is found by its "id" extra when
 * present, else by "pos". Resolution happens in onStart if the cache has data, else in the
 * FetchCategoriesRequest handler after fetchSteamingFunctions. A rename calls
 * ApiClient.updateOvenName, and the FetchRecipeListRequest handler then leaves selection mode and
 * fetches the feature list again, so the screen is bound once more.
 */
package at.evterel.dampfguide.views.features;

import events.FetchRecipeListRequest;
import events.FetchCategoriesRequest;

import util.ClickGuard;
import util.EventBusRegistry;
import util.ToastUtil;
import util.ViewStyler;

import app.api.ApiClient;
import app.recipe.RecipeAlias;
import app.recipe.RecipeTitle;
import app.session.IndicatorHelper;
import app.session.SessionManager;
import app.ui.list.SelectableListAdapter;

import cache.RecipeCache;

import listeners.OnItemClickListener;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.evterel.dampfguide.R;
import at.evterel.dampfguide.views.settings.SettingsActivity;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ui.GuideBaseActivity;

/**
 * activity displaying an oven feature and its selectable items
 */
public class OvenFeatureDetailsActivity extends GuideBaseActivity {

    private ImageView featureImage;
    private TextView nameLabel;
    private TextView nameText;
    private TextView shortDescriptionText;
    private TextView aliasLabel;
    private TextView aliasHint;
    private EditText commentInput;
    private TextView saveButton;
    private TextView descriptionLabel;
    private TextView descriptionText;
    private RecyclerView recyclerView;

    private SelectableListAdapter adapter;

    /**
     * Fallback index into the cached feature list, used when no id is given or the id is not found
     * there.
     */
    private int position = 0;
    /**
     * When non-empty, its index in the cached list replaces position, both on start and after each
     * successful fetch.
     */
    private String featureId = "";
    /**
     * Stays null until resolved from the cache; bindFeature returns early while it is null.
     */
    private RecipeTitle feature = null;

    @Override
    protected void initData() {
        featureImage = findViewById(R.id.image_view2);
        nameLabel = findViewById(R.id.text_view1);
        nameText = findViewById(R.id.text_view2);
        shortDescriptionText = findViewById(R.id.text_view3);
        aliasLabel = findViewById(R.id.text_view4);
        aliasHint = findViewById(R.id.text_view5);
        recyclerView = findViewById(R.id.feature_recycler_view);
        commentInput = findViewById(R.id.text_view6);
        saveButton = findViewById(R.id.text_view7);
        descriptionLabel = findViewById(R.id.text_view8);
        descriptionText = findViewById(R.id.text_view9);

        ViewStyler.applyFontToViews(getApplicationContext(), ViewStyler.FONT_FAMILY, nameLabel, aliasLabel, descriptionLabel, nameText);
        ViewStyler.applyLabelStyle(getApplicationContext(), shortDescriptionText, descriptionText, commentInput, saveButton, aliasHint);

        // The label colours follow the theme colour read from the settings screen at the time the
        // views are set up.
        nameLabel.setTextColor(SettingsActivity.getThemeColor(getApplicationContext()));
        shortDescriptionText.setTextColor(SettingsActivity.getThemeColor(getApplicationContext()));
        aliasLabel.setTextColor(SettingsActivity.getThemeColor(getApplicationContext()));
        aliasHint.setTextColor(SettingsActivity.getThemeColor(getApplicationContext()));
        descriptionLabel.setTextColor(SettingsActivity.getThemeColor(getApplicationContext()));
    }

    @Override
    protected String getHeaderTitle() {
        return getString(R.string.oven_feature_details_title);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_oven_feature_details;
    }

    @Override
    protected void setupListeners() {
        Intent i = getIntent();
        if (i == null) return;
        // OvenFeatureListActivity sets only "pos", so when opened from there featureId is null and
        // the position alone picks the feature.
        featureId = i.getStringExtra("id");
        position = i.getIntExtra("pos", 0);

        setupEditButton();
        setupRecycler();
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a click that ClickGuard judges too soon after the previous one.
                if (ClickGuard.isRapidClick()) return;

                // the last entry takes a custom text from the input field
                if (adapter.getSelectedPosition() == adapter.getItemCount() - 1) {
                    // Example: with four aliases, saving acts only while index 3 is selected; the
                    // typed text is sent with an empty alias id, while the other rows send their
                    // own id from the click listener.
                    String msg = commentInput.getText().toString();
                    if (TextUtils.isEmpty(msg)) {
                        ToastUtil.showWarningToast(getApplicationContext(), R.string.oven_feature_name_empty);
                        return;
                    }
                    // Loading stays on until the FetchRecipeListRequest handler handles the
                    // outcome.
                    setLoading(true);
                    ApiClient.getInstance().updateOvenName(feature.getId(), msg, "");
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FetchRecipeListRequest r) {
        // On success the input is hidden and the feature list refetched; loading is cleared only
        // later by the FetchCategoriesRequest handler. On failure it is cleared here.
        if (r.status.equals("0")) {
            if (adapter.isSelectionMode()) adapter.toggleSelectionMode();
            saveButton.setVisibility(View.GONE);
            applyCommentVisibility(false);
            ApiClient.getInstance().fetchSteamingFunctions();
        } else {
            setLoading(false);
            ToastUtil.showErrorToast(getApplicationContext(), r.message);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FetchCategoriesRequest r) {
        setLoading(false);

        if (r.status.equals("0")) {
            // Same lookup as in onStart: TextUtils.isEmpty also covers a null id, and if no entry
            // matches, position keeps its previous value.
            if (!TextUtils.isEmpty(featureId)) {
                for (int i = 0; i < RecipeCache.getInstance().getRecipeTitles().size(); i++) {
                    if (featureId.equals(RecipeCache.getInstance().getRecipeTitles().get(i).getId())) {
                        position = i;
                        break;
                    }
                }
            }
            // Reading the feature from the cache again picks up the new name after a rename.
            feature = RecipeCache.getInstance().getRecipeTitles().get(position);
            bindFeature();
        } else {
            ToastUtil.showErrorToast(getApplicationContext(), r.message);
        }
    }

    private void setupAdapter() {
        if (adapter == null) {
            adapter = new SelectableListAdapter();
            adapter.setClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The last row only reveals the text input and save button; any other row
                    // sends its alias name and id right away.
                    if (position == adapter.getItemCount() - 1) {
                        applyCommentVisibility(true);
                    } else {
                        applyCommentVisibility(false);

                        setLoading(true);
                        ApiClient.getInstance().updateOvenName(feature.getId(), adapter.getItems().get(position).getName(), adapter.getItems().get(position).getId());
                    }
                }
            });
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
        }
    }

    private void setupRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        setupAdapter();
    }

    private void setupEditButton() {
        // The header's close button is reused as an edit button, which toggles selection mode only
        // for a logged-in user and otherwise shows a login hint.
        if (closeButton != null) {
            closeButton.setImageResource(R.mipmap.ic_edit_note);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SessionManager.getInstance().isLoggedIn())
                        toggleSelectionMode();
                    else
                        ToastUtil.showInfoToast(getApplicationContext(), R.string.login_required);
                }
            });
        }
    }

    private void bindFeature() {
        if (feature == null) return;

        // Glide shows the default indicator while loading and the placeholder image for a null
        // source or a failed load; dontAnimate skips the fade-in.
        Glide.with(getApplicationContext())
                .load(feature.getImage())
                .placeholder(IndicatorHelper.getInstance().createDefaultIndicator())
                .fallback(R.mipmap.image_placeholder)
                .error(R.mipmap.image_placeholder)
                .dontAnimate()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                .into(featureImage);

        nameText.setText(feature.getStyledName());
        shortDescriptionText.setText(feature.getShortDescription());
        descriptionText.setText(feature.getDescription());
        descriptionText.setTextColor(SettingsActivity.getThemeColor(getApplicationContext()));

        // The aliases become the selectable rows, and the last of them is the one that takes
        // custom text.
        showFeatureItems(feature.getAliases());
    }

    private void applyCommentVisibility(boolean isVisible) {
        commentInput.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        saveButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void toggleSelectionMode() {
        // Ensures an adapter exists before toggling; when selection mode ends, the custom input
        // and save button are hidden too.
        setupAdapter();

        adapter.toggleSelectionMode();
        if (!adapter.isSelectionMode()) applyCommentVisibility(false);
    }

    private void showFeatureItems(ArrayList<RecipeAlias> items) {
        adapter.setItems(items);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBusRegistry.register(this);
        // An empty cache means waiting for the fetch result; otherwise the feature is resolved and
        // bound at once from the cache.
        if (RecipeCache.getInstance().getRecipeTitles().size() == 0) {
            setLoading(true);
            ApiClient.getInstance().fetchSteamingFunctions();
        } else {
            if (!TextUtils.isEmpty(featureId)) {
                for (int i = 0; i < RecipeCache.getInstance().getRecipeTitles().size(); i++) {
                    if (featureId.equals(RecipeCache.getInstance().getRecipeTitles().get(i).getId())) {
                        position = i;
                        break;
                    }
                }
            }
            feature = RecipeCache.getInstance().getRecipeTitles().get(position);
            bindFeature();
        }
    }

    @Override
    protected void onStop() {
        // Unregistering here means events posted while stopped are missed, which onStart covers by
        // reading the cache again.
        EventBusRegistry.unregister(this);
        super.onStop();
    }
}
