/*
 * Shows a recipe's details (header image, rating, difficulty and times, nutrients, allergens,
 * video, tips, products) with a buy button that leads to login, in-app billing or adding the
 * recipe to the cookbook. initData looks up and styles every view, and setupListeners then reads
 * the recipe from SessionManager, wires the buy button and the recycler layout managers, and binds
 * all sections. onStart reads the recipe again and either rebinds it or, if it is already a
 * favorite, hands off to RecipeDetailsActivity. Server requests go through ApiClient, and results
 * come back as EventBus events on the main thread, received only between onStart and onStop.
 */
package at.evterel.dampfguide.views.recipes;

import event.ActivityEvent;
import events.CookbookAddedEvent;
import app.event.MessageEvent;
import events.RecipeEvent;

import app.api.ApiClient;

import app.recipe.Allergen;
import app.recipe.Recipe2;
import app.recipe.Recipe3;

import cache.RecipeCache;

import app.session.IndicatorHelper;
import app.session.SessionManager;

import app.ui.list.DetailListAdapter;
import app.ui.list.ImageLabelAdapter;
import app.ui.list.TwoLineAdapter;

import listeners.OnItemClickListener;

import util.ClickGuard;
import util.DensityUtils;
import util.EventBusRegistry;
import util.Logger;
import util.ToastUtil;
import util.ViewStyler;

import analytics.TrackingManager;

import ui.GuideBaseActivity;

import org.greenrobot.eventbus.Subscribe;
import cache.CacheStrategy;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.evterel.dampfguide.R;
import at.evterel.dampfguide.views.billing.InAppBillingActivityV2;
import at.evterel.dampfguide.views.login.LoginRegisterActivity;
import at.evterel.dampfguide.views.shop.ShopWebViewActivity;
import at.evterel.dampfguide.views.videos.LocalVideoPlayerActivity;
import at.evterel.dampfguide.views.videos.YoutubeVideoPlayerActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

public class RecipeLockDetailsActivity extends GuideBaseActivity {
    /**
     * Every view field is looked up once in initData; the bind and setup methods dereference them
     * directly, so they rely on initData having run first.
     */
    private TextView buyButton;
    private NestedScrollView scrollView;
    private ImageView imageView;
    private ImageView playIconView;
    private TextView titleView;
    private TextView subtitleView;
    private RatingBar ratingBar;
    private TextView ratingText;
    private TextView descriptionView;
    private TextView headerLabel;
    private ImageView difficultyIcon;
    private TextView difficultyText;
    private LinearLayout difficultyContainer;
    private TextView cookingTimeLabel;
    private TextView cookingTimeView;
    private LinearLayout cookingTimeContainer;
    private TextView preparationDayLabel;
    private TextView preparationDayView;
    private LinearLayout steamCookingTimeContainer;
    private TextView steamCookingTimeLabel;
    private TextView steamCookingTimeView;
    private TextView nutrientsLabel;
    private RecyclerView nutrientsRecycler;
    private TextView allergensLabel;
    private FlexboxLayout allergensLayout;
    private FrameLayout videoContainer;
    private ImageView videoThumbnail;
    private LinearLayout tipsContainer;
    private TextView tipsLabel;
    private TextView tipsView;
    private RelativeLayout productsContainer;
    private TextView productsLabel;
    private TextView productsTitleLabel;
    private RecyclerView productsRecycler;

    /**
     * Count parsed from recipe.getAmount() in setupBuyButton; for example "2" gives 2, while a
     * string that is not an integer keeps the previous value, which starts at 1.
     */
    private int amount = 1;

    /**
     * Recipe on screen, taken from SessionManager in setupListeners and again in onStart; the
     * click handlers, event handlers and purchase result all read its id and name.
     */
    private Recipe2 recipe = null;

    // Bind all UI sections for the given recipe.
    private void bindRecipe(Recipe2 recipe) {
        // A null recipe leaves every section as the layout inflated it.
        if (recipe == null) {
            return;
        }

        // bindRecipe runs from setupListeners and again from onStart, so each section must survive
        // being bound twice: visibility is set in both directions and adapters are replaced rather
        // than appended to.
        bindHeader(recipe);
        bindDifficulty(recipe);
        bindNutrients(recipe);
        bindAllergens(recipe);
        bindEmptySection(recipe);
        bindVideo(recipe);
        bindTips(recipe);
        bindProducts(recipe);
        Logger.debug("is my:" + recipe.isInCookbook());
    }

    // Show the cached list in a dialog, or load the cookbook first if nothing is cached.
    private void showRecipesDialog() {
        // The dialog opens only when cached groups exist and are non-empty; otherwise a loading
        // state is shown and a request is sent, and onMessageEvent(MessageEvent) clears the
        // loading state and calls back here once the cache holds groups.
        if (RecipeCache.getInstance().getGroups() != null && RecipeCache.getInstance().getGroups().size() != 0) {
            // Inflated with a null parent because the AlertDialog takes ownership of the view
            // through setView.
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_recyclerview_item, null, false);

            // get the recycler item and set the layout manager
            final RecyclerView recyclerView = view.findViewById(R.id.recycler);
            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

            DetailListAdapter adapter = new DetailListAdapter();
            recyclerView.setAdapter(adapter);
            adapter.setItems(RecipeCache.getInstance().getGroups());

            // The positive button carries the cancel label and an empty listener here; its real
            // click behaviour is attached in onShow below.
            final AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.dialog_favorite_headerTitle))
                    .setView(view)
                    .setPositiveButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                        }
                    })
                    .setIcon(R.drawable.dialog_icon)
                    .create();

            // Dialog buttons exist only once the dialog is shown, so the positive button's click
            // handler is replaced inside onShow, where it simply dismisses the dialog.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    final Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();

                        }
                    });
                }
            });

            // show the dialog
            dialog.show();

            TextView msgTxt = dialog.findViewById(android.R.id.message);
            TextView title = dialog.findViewById(R.id.dialog_alert_headerTitle);

            // The custom title id may not be present in the dialog's layout, so it is styled only
            // when the lookup finds it.
            if (title != null) {
                title.setAllCaps(true);
                title.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            }

            Button btn_pos = dialog.findViewById(android.R.id.button1);
            Button btn_neg = dialog.findViewById(android.R.id.button2);

            ViewStyler.applyFont(getApplicationContext(), ViewStyler.FONT_DEFAULT, title);
            ViewStyler.applyFont(getApplicationContext(), ViewStyler.FONT_DEFAULT, msgTxt, btn_pos, btn_neg);
        } else {
            setLoading(true);
            ApiClient.getInstance().fetchAllergens();
        }
    }

    // Open recipe details screen.
    private void openRecipeDetails(Recipe2 recipe) {
        // The recipe is handed over through SessionManager rather than the intent, and finish()
        // removes this screen so that back does not return to it.
        SessionManager.getInstance().setRecipe(recipe);
        startActivity(new Intent(getApplicationContext(), RecipeDetailsActivity.class));
        finish();

        // Called after startActivity and finish so the fade applies to this switch of screens.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_in);
    }

    // Open authentication screen.
    private void openLogin() {
        Intent intent = new Intent(getApplicationContext(), LoginRegisterActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    // Open in-app web view for a product link.
    private void openShop(String url) {
        Intent intent = new Intent(getApplicationContext(), ShopWebViewActivity.class);
        // The link travels as the "url" extra; unlike login and details, this screen is not
        // finished, so leaving the shop returns here.
        intent.putExtra("url", url);
        startActivity(intent);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    // Open recipe video in local or YouTube player.
    private void openVideo(String url, boolean isYoutube) {
        Intent intent;
        // The flag comes from recipe.hasVideo() in bindVideo and selects which player receives the
        // same "url" extra.
        if (isYoutube) {
            intent = new Intent(getApplicationContext(), YoutubeVideoPlayerActivity.class);
        } else {
            intent = new Intent(getApplicationContext(), LocalVideoPlayerActivity.class);
        }
        intent.putExtra("url", url);
        startActivity(intent);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    /**
     * Builds one allergen icon: a null or empty URL uses the allergen's own drawable resource,
     * otherwise Glide loads the URL with a progress placeholder and shows allergen_placeholder
     * when the model is null or loading fails. Scale type FIT_CENTER keeps the whole image inside
     * the square the caller sizes.
     */
    private ImageView createAllergenImage(String url, int fallbackResId) {
        ImageView imageView = new ImageView(getApplicationContext());
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(fallbackResId);
        } else {
            RequestBuilder<Drawable> requestBuilder = Glide.with(getApplicationContext())
                    .load(url)
                    .placeholder(IndicatorHelper.getInstance().createDefaultIndicator())
                    .fallback(R.drawable.allergen_placeholder)
                    .error(R.drawable.allergen_placeholder)
                    .dontAnimate()
                    .diskCacheStrategy(CacheStrategy.ALL);
            requestBuilder.into(imageView);
        }
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return imageView;
    }

    // Configure buy button behavior based on user session state.
    private void setupBuyButton() {
        String amountStr = recipe.getAmount();
        try {
            // Integer.valueOf also throws NumberFormatException for a null string, so a missing
            // amount likewise leaves amount unchanged instead of failing setup.
            amount = Integer.valueOf(amountStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        buyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // When ClickGuard reports blocked, the click returns early and has no effect; the
                // same guard protects the allergen and video taps.
                if (ClickGuard.isBlocked()) {
                    return;
                }

                // Logged-out users are sent to login, which finishes this screen; after logging in
                // they have to come back to it.
                if (SessionManager.getInstance().isLoggedIn()) {
                    boolean isAvailableForFree = false;
                    for (Recipe3 item : RecipeCache.getInstance().getPurchasableRecipes()) {
                        if (item.isFree()) {
                            isAvailableForFree = true;
                            break;
                        }
                    }

                    if (isAvailableForFree) {
                        // The outcome of this purchase returns through onActivityResult with
                        // request code 3298.
                        startPurchase(recipe.getId());
                        TrackingManager.getInstance().sendEventWithParams("Start_Buy_Recipe", recipe.getName());
                    } else {
                        // The loading state set here is cleared only on the error path of
                        // onMessageEvent(CookbookAddedEvent) or by a later handler.
                        setLoading(true);
                        ApiClient.getInstance().addRecipeToCookbook(recipe.getId());
                        TrackingManager.getInstance().sendEventWithParams("Free_Recipe_Bought", recipe.getName());
                    }
                } else {
                    openLogin();
                }
            }
        });
    }

    // Configure recycler views used in this screen.
    private void setupRecyclerViews() {
        // Nutrients scroll vertically; products form a horizontal, non-reversed strip.
        nutrientsRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        productsRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    // Bind products list and click listeners.
    private void bindProducts(Recipe2 recipe) {
        // An empty product list hides the whole container, including its labels.
        if (recipe.getProducts().size() == 0) {
            productsContainer.setVisibility(View.GONE);
            return;
        }
        productsContainer.setVisibility(View.VISIBLE);

        ImageLabelAdapter adapter = new ImageLabelAdapter();
        productsRecycler.setAdapter(adapter);
        adapter.setItems(recipe.getProducts());
        adapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // position indexes recipe.getProducts(), the same list given to the adapter, so
                // the tap maps to that product's link.
                openShop(recipe.getProducts().get(position).getLink());
            }
        });
    }

    // Bind allergen icons.
    private void bindAllergens(Recipe2 recipe) {
        // Old icons are removed first so that binding again from onStart does not add a second
        // set.
        if (allergensLayout != null) {
            allergensLayout.removeAllViews();
        }
        ArrayList<Allergen> allergens = recipe.getAllergens();

        if (allergens.size() == 0) {
            allergensLabel.setVisibility(View.GONE);
            allergensLayout.setVisibility(View.GONE);
            return;
        }
        allergensLabel.setVisibility(View.VISIBLE);
        allergensLayout.setVisibility(View.VISIBLE);

        // Sizes are derived from 6 dp: each icon is a square four times that (24 dp), with a 6 dp
        // left and bottom margin; for example, if dpToPx returns 12 px, icons are 48 × 48 px with
        // 12 px margins.
        int padding = (int) DensityUtils.dpToPx(getApplicationContext(), 6.0F);

        // All icons share this single LayoutParams object, so any later change to it would affect
        // every icon.
        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(padding * 4, padding * 4);
        params.setMargins(padding, 0, 0, padding);
        for (Allergen item : allergens) {
            ImageView imageView = createAllergenImage(item.getImage(), item.getIconResId());
            allergensLayout.addView(imageView, params);
        }

        // The click is set on the whole FlexboxLayout and opens the cached-groups dialog.
        allergensLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickGuard.isBlocked()) {
                    return;
                }
                showRecipesDialog();
            }
        });
    }

    private void bindDifficulty(Recipe2 recipe) {
        // Difficulty is a string code; "1", "2" and "3" map to easy, medium and hard, and any
        // other value leaves the layout's text and icon unchanged.
        switch (recipe.getDifficulty()) {
            case "1":
                difficultyText.setText(getString(R.string.difficulty_easy));
                difficultyIcon.setImageResource(R.drawable.recipe_easy);
                break;
            case "2":
                difficultyText.setText(getString(R.string.difficulty_medium));
                difficultyIcon.setImageResource(R.drawable.recipe_mid);
                break;
            case "3":
                difficultyText.setText(getString(R.string.difficulty_hard));
                difficultyIcon.setImageResource(R.drawable.recipe_hard);
                break;
        }

        // The day and time strings are shown exactly as the recipe formats them.
        preparationDayView.setText(recipe.getPreparationDay());
        cookingTimeView.setText(recipe.getDisplayCookingTime());
        steamCookingTimeView.setText(recipe.getDisplaySteamCookingTime());
    }

    private void bindEmptySection(Recipe2 recipe) {
    }

    // Bind nutrients list.
    private void bindNutrients(Recipe2 recipe) {
        // A new adapter is created on every bind, so binding again replaces the list rather than
        // adding to it.
        TwoLineAdapter adapter = new TwoLineAdapter();
        nutrientsRecycler.setAdapter(adapter);
        adapter.setItems(recipe.getNutrients());
    }

    // Bind tips section.
    private void bindTips(Recipe2 recipe) {
        // TextUtils.isEmpty treats both null and "" as no tips, which hides the container.
        if (TextUtils.isEmpty(recipe.getTips())) {
            tipsContainer.setVisibility(View.GONE);
        } else {
            tipsContainer.setVisibility(View.VISIBLE);
            tipsView.setText(recipe.getTips());
        }
    }

    // Bind header image and title block.
    private void bindHeader(Recipe2 recipe) {
        // The header image loads with a progress placeholder and falls back to
        // placeholder_thumbnail when the image is null or fails to load.
        RequestBuilder<Drawable> requestBuilder = Glide.with(getApplicationContext())
                .load(recipe.getImage())
                .placeholder(IndicatorHelper.getInstance().createDefaultIndicator())
                .fallback(R.drawable.placeholder_thumbnail)
                .error(R.drawable.placeholder_thumbnail)
                .dontAnimate()
                .diskCacheStrategy(CacheStrategy.ALL);
        requestBuilder.into(imageView);

        titleView.setText(recipe.getName());
        subtitleView.setText(recipe.getSubHeadline());

        // rating
        float rating = Float.valueOf(recipe.getAverageRating());
        // Float.valueOf parses the rating string; for example "4.5" gives the label "4.5 / 5", and
        // "4" gives "4.0 / 5" because of float-to-string conversion.
        ratingBar.setRating(rating);
        ratingText.setText(rating + " / 5");

        if (TextUtils.isEmpty(recipe.getDescription())) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(recipe.getDescription());
        }
    }

    // Bind video thumbnail and tap behavior.
    private void bindVideo(Recipe2 recipe) {
        // The video section appears only when a video URL exists; the thumbnail image is loaded
        // separately from recipe.getThumbnail().
        if (TextUtils.isEmpty(recipe.getVideoUrl())) {
            videoContainer.setVisibility(View.GONE);
        } else {
            videoContainer.setVisibility(View.VISIBLE);
            RequestBuilder<Drawable> requestBuilder = Glide.with(getApplicationContext())
                    .load(recipe.getThumbnail())
                    .placeholder(IndicatorHelper.getInstance().createDefaultIndicator())
                    .fallback(R.drawable.placeholder_thumbnail)
                    .error(R.drawable.placeholder_thumbnail)
                    .dontAnimate()
                    .diskCacheStrategy(CacheStrategy.ALL);
            requestBuilder.into(videoThumbnail);

            videoThumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ClickGuard.isBlocked()) {
                        return;
                    }
                    // The URL and player type are read from the recipe captured in this bind call
                    // at the moment of the tap.
                    openVideo(recipe.getVideoUrl(), recipe.hasVideo());
                }
            });
        }
    }

    /**
     * Request code 3298 must match the check in onActivityResult, or a finished purchase would be
     * ignored; the recipe id is passed as the "id" extra.
     */
    public void startPurchase(String id) {
        Logger.debug("start in app billing");
        Intent intent = new Intent(this, InAppBillingActivityV2.class);
        intent.putExtra("id", id);
        startActivityForResult(intent, 3298);
        overridePendingTransition(R.anim.enter_from_bottom, R.anim.fade_in);
    }

    @Override
    protected void initData() {
        buyButton = findViewById(R.id.button_buy);
        scrollView = findViewById(R.id.scrollview);
        imageView = findViewById(R.id.imageview);
        playIconView = findViewById(R.id.icon_play);
        titleView = findViewById(R.id.title_textview);
        subtitleView = findViewById(R.id.subtitle_textview);
        ratingBar = findViewById(R.id.ratingBar);
        ratingText = findViewById(R.id.rating_text);
        descriptionView = findViewById(R.id.description_textview);
        headerLabel = findViewById(R.id.header_label);
        difficultyIcon = findViewById(R.id.difficulty_icon);
        difficultyText = findViewById(R.id.difficulty_textview);
        difficultyContainer = findViewById(R.id.difficulty_container);
        cookingTimeLabel = findViewById(R.id.cooking_time_label);
        cookingTimeView = findViewById(R.id.cooking_time_textview);
        cookingTimeContainer = findViewById(R.id.cooking_time_container);
        preparationDayLabel = findViewById(R.id.preparation_day_label);
        preparationDayView = findViewById(R.id.preparation_day_textview);
        steamCookingTimeContainer = findViewById(R.id.steam_cooking_time_container);
        steamCookingTimeLabel = findViewById(R.id.steam_cooking_time_label);
        steamCookingTimeView = findViewById(R.id.steam_cooking_time_textview);
        nutrientsLabel = findViewById(R.id.nutrients_label);
        nutrientsRecycler = findViewById(R.id.nutrients_recycler);
        allergensLabel = findViewById(R.id.allergens_label);
        allergensLayout = findViewById(R.id.allergens_layout);
        videoContainer = findViewById(R.id.video_container);
        videoThumbnail = findViewById(R.id.video_thumbnail);
        tipsContainer = findViewById(R.id.tips_container);
        tipsLabel = findViewById(R.id.tips_label);
        tipsView = findViewById(R.id.tips_textview);
        productsContainer = findViewById(R.id.products_container);
        productsLabel = findViewById(R.id.products_label);
        productsTitleLabel = findViewById(R.id.products_title_label);
        productsRecycler = findViewById(R.id.products_recycler);

        // Labels and titles use the default font; values and body text use the regular font.
        ViewStyler.applyFont(getApplicationContext(), ViewStyler.FONT_DEFAULT, titleView, headerLabel, cookingTimeLabel, preparationDayLabel, steamCookingTimeLabel, nutrientsLabel, allergensLabel, tipsLabel, productsLabel);
        ViewStyler.applyRegularFont(getApplicationContext(), subtitleView, ratingText, buyButton, descriptionView, difficultyText, cookingTimeView, preparationDayView, steamCookingTimeView, tipsView, productsTitleLabel);
    }

    @Override
    protected String getHeaderTitle() {
        return getString(R.string.app_name_2);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_recipe_lockdetails;
    }

    @Override
    protected void setupListeners() {
        // The recipe must be read before setupBuyButton, which calls recipe.getAmount() right
        // away.
        recipe = SessionManager.getInstance().getRecipe();

        setupBuyButton();
        setupRecyclerViews();
        bindRecipe(recipe);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Every handler here treats code "0" as success; any other code shows the event's message
        // as a toast.
        if (event.code.equals("0")) {
            // an empty list is not fetched again
            if (RecipeCache.getInstance().getGroups().size() != 0) {
                showRecipesDialog();
            }
        } else {
            ToastUtil.showMessage(getApplicationContext(), event.message);
        }

        // Loading is cleared on both success and error.
        setLoading(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RecipeEvent event) {
        if (event.code.equals("0")) {
            // On success, the screen moves on only when the returned recipe is a favorite: it
            // opens the details screen, which finishes this one, and shows a toast; otherwise it
            // stays here.
            if (event.recipe.isFavorite()) {
                openRecipeDetails(event.recipe);
                ToastUtil.showResMessage(getApplicationContext(), R.string.toast_added_to_favorites);
            }
        } else {
            ToastUtil.showMessage(getApplicationContext(), event.message);
        }

        setLoading(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActivityEvent event) {
        throw null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CookbookAddedEvent event) {
        Logger.debug("EventUserCookbookAdded");
        // On success, three refreshes are requested and loading stays on, to be cleared by a later
        // handler; on error, loading ends and the message is shown.
        if (event.code.equals("0")) {
            ApiClient.getInstance().fetchQuickList();
            ApiClient.getInstance().fetchRecipe(recipe.getId(), true);
            ApiClient.getInstance().fetchCookbook();
        } else {
            setLoading(false);
            ToastUtil.showMessage(getApplicationContext(), event.message);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("onActivityResult - requestCode: " + requestCode + "; resultCode: " + resultCode);
        // Only results for request 3298 with RESULT_OK are handled, and a non-empty purchaseToken
        // counts as a finished purchase: it shows a long toast, sends tracking, then adds the
        // recipe to the cookbook.
        if (requestCode == 3298 && resultCode == Activity.RESULT_OK) {
            String purchaseToken = data.getStringExtra("purchaseToken");
            if (!TextUtils.isEmpty(purchaseToken)) {
                ToastUtil.showResMessageWithDuration(getApplicationContext(), R.string.toast_purchase_success, Toast.LENGTH_LONG);
                TrackingManager.getInstance().sendEventWithParams("Recipe_Bought", recipe.getName());
                ApiClient.getInstance().addRecipeToCookbook(recipe.getId());
            }
        }
        // The base class still receives every result, including ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here is paired with unregistering in onStop, so events that arrive while
        // the screen is stopped are not delivered to it.
        EventBusRegistry.register(this);


        // Reading again picks up any recipe placed in SessionManager since setupListeners; a
        // favorite goes straight to the details screen, and anything else is rebound.
        recipe = SessionManager.getInstance().getRecipe();

        if (recipe.isFavorite()) {
            openRecipeDetails(recipe);
        } else {
            bindRecipe(recipe);
        }
    }

    @Override
    public void onStop() {
        // Unregistering happens before super.onStop so no handler runs during teardown.
        EventBusRegistry.unregister(this);
        super.onStop();
    }
}
