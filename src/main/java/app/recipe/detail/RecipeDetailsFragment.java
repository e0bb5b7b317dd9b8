/*
 * Shows one recipe, taken from SessionManager, as a scrolling details screen and keeps it in step
 * with server replies that arrive over EventBus. initData looks up and styles the views.
 * setupListeners then reads the recipe, wires the click handlers and list layouts, and calls
 * bindRecipe, which fills each section in turn. Each network call through ApiClient switches the
 * loading indicator on, and the matching @Subscribe handler switches it off; on status "0" it
 * updates state, otherwise it shows the reply message as a toast. Notes and photos wait in
 * pendingNote: a recipe not yet in the cookbook is added first, and the cookbook-added handler
 * then sends the note.
 */
package app.recipe.detail;

import app.util.BitmapUtils;
import util.ClickGuard;
import util.DensityUtils;
import util.EventBusRegistry;
import util.Logger;
import util.ToastUtil;
import util.ViewStyler;

import events.CookbookAddedEvent;
import events.DeleteRecipeNoteImageResult;
import events.DeleteResultEvent;
import app.event.MessageEvent;
import events.RecipeEvent;
import events.ServingsChangedEvent;

import cache.RecipeCache;

import listeners.OnItemClickListener;

import analytics.TrackingManager;

import app.api.ApiClient;

import app.media.ShareHelper;

import app.recipe.Allergen;
import app.recipe.IngredientGroup2;
import app.recipe.Ingredient2;
import app.recipe.MediaItem;
import app.recipe.Recipe2;

import app.recipe2.RecipeGroup;

import app.session.IndicatorHelper;
import app.session.SessionManager;

import app.ui.list.DetailListAdapter;
import app.ui.list.GalleryAdapter;
import app.ui.list.ImageLabelAdapter;
import app.ui.list.SectionedAdapter;
import app.ui.list.TwoLineAdapter;

import preview.MediaViewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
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

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.evterel.dampfguide.R;
import at.evterel.dampfguide.views.login.LoginRegisterActivity;
import at.evterel.dampfguide.views.recipes.RecipeDetailsActivity;
import at.evterel.dampfguide.views.settings.SettingsActivity;
import at.evterel.dampfguide.views.videos.LocalVideoPlayerActivity;
import at.evterel.dampfguide.views.videos.YoutubeVideoPlayerActivity;

import com.google.android.flexbox.FlexboxLayout;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ui.GuideBaseFragment;

public class RecipeDetailsFragment extends GuideBaseFragment {

    private NestedScrollView scrollView;
    private ImageView coverImage;
    private TextView titleText;
    private TextView authorText;
    private RatingBar ratingBar;
    private TextView ratingText;
    private TextView cookbookButton;
    private TextView communityButton;
    private TextView shareButton;

    private TextView sourceText;

    private TextView summaryText;
    private ImageView difficultyIcon;
    private TextView difficultyText;

    private LinearLayout headerLayout;
    private TextView timeLabel;
    private TextView durationValue;
    private LinearLayout tagsLayout;
    private TextView durationLabel;

    private TextView difficultyValue;
    private LinearLayout extrasLayout;
    private TextView difficultyLabel;
    private TextView caloriesValue;

    private TextView headerText;

    private RecyclerView ingredientsList;

    private TextView tagsLabel;
    private FlexboxLayout tagsContainer;

    private TextView servingsText;
    private TextView descriptionText;
    private TextView servingsDecreaseButton;
    private TextView servingsIncreaseButton;
    private RecyclerView stepsList;
    private TextView addToShoppingListButton;

    private FrameLayout videoContainer;
    private ImageView videoThumbnail;

    private LinearLayout notesLayout;
    private TextView notesTitle;
    private TextView notesText;

    private TextView communityTitle;
    private TextView noteText;
    private RecyclerView photosList;

    private RelativeLayout equipmentLayout;
    private TextView equipmentTitle;
    private TextView ingredientsTitle;
    private RecyclerView equipmentList;


    /**
     * Current serving count shown in servingsText; stays 1 when the recipe's amount cannot be
     * parsed, and the minus button never takes it below 1.
     */
    private int servings = 1;
    /**
     * Shared by every handler and click listener; a RecipeEvent replaces it, so later clicks act
     * on the refreshed recipe.
     */
    private Recipe2 recipe = null;
    /**
     * Created in bindServings; the servings buttons call setSections on it, so bindRecipe must
     * have bound a recipe before those buttons are used.
     */
    private SectionedAdapter stepsAdapter;
    /**
     * Null until bindNoteAndPhotos runs; it is rebuilt on every call, so code must read the
     * current instance and not keep an older one.
     */
    private GalleryAdapter photosAdapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_recipe_details;
    }

    @Override
    protected void initData() {
        // Every view is looked up once here; later methods use these fields directly and assume
        // the ids exist in fragment_recipe_details.
        scrollView = findChildView(R.id.nested_scroll_view);
        coverImage = findChildView(R.id.iv_cover);
        titleText = findChildView(R.id.tv_title);
        authorText = findChildView(R.id.tv_author);
        ratingBar = findChildView(R.id.rb_rating);
        ratingText = findChildView(R.id.tv_rating_value);
        cookbookButton = findChildView(R.id.tv_add_to_cookbook);
        communityButton = findChildView(R.id.tv_open_community);
        shareButton = findChildView(R.id.tv_share);
        sourceText = findChildView(R.id.tv_source);
        summaryText = findChildView(R.id.tv_summary);
        difficultyIcon = findChildView(R.id.iv_difficulty_icon);
        difficultyText = findChildView(R.id.tv_difficulty);
        headerLayout = findChildView(R.id.ll_header);
        timeLabel = findChildView(R.id.tv_time_label);
        durationValue = findChildView(R.id.tv_duration_value);
        tagsLayout = findChildView(R.id.ll_info_tags);
        durationLabel = findChildView(R.id.tv_duration_label);
        difficultyValue = findChildView(R.id.tv_difficulty_value);
        extrasLayout = findChildView(R.id.ll_info_extras);
        difficultyLabel = findChildView(R.id.tv_difficulty_label);
        caloriesValue = findChildView(R.id.tv_calories_value);
        headerText = findChildView(R.id.tv_header);
        ingredientsList = findChildView(R.id.rv_ingredients);
        tagsLabel = findChildView(R.id.tv_tags_label);
        tagsContainer = findChildView(R.id.fl_tags);
        servingsText = findChildView(R.id.tv_servings);
        descriptionText = findChildView(R.id.tv_description);
        servingsDecreaseButton = findChildView(R.id.tv_servings_decrease);
        servingsIncreaseButton = findChildView(R.id.tv_servings_increase);
        stepsList = findChildView(R.id.rv_steps);
        addToShoppingListButton = findChildView(R.id.tv_add_to_shopping_list);
        videoContainer = findChildView(R.id.video_container);
        videoThumbnail = findChildView(R.id.video_thumbnail);
        notesLayout = findChildView(R.id.ll_notes);
        notesTitle = findChildView(R.id.tv_notes_title);
        notesText = findChildView(R.id.tv_notes_text);
        communityTitle = findChildView(R.id.tv_community);
        noteText = findChildView(R.id.tv_note_text);
        photosList = findChildView(R.id.rv_photos);
        equipmentLayout = findChildView(R.id.rl_equipment);
        equipmentTitle = findChildView(R.id.tv_equipment_title);
        ingredientsTitle = findChildView(R.id.tv_ingredients_title);
        equipmentList = findChildView(R.id.rv_equipment);

        // Titles, labels and the servings controls get the main style; the values and buttons in
        // the next call get the secondary style.
        ViewStyler.applyStyle(getAppContext(), ViewStyler.STYLE, titleText, summaryText, timeLabel, durationLabel, difficultyLabel, headerText,
                tagsLabel, servingsText, servingsDecreaseButton, servingsIncreaseButton, notesTitle, communityTitle, equipmentTitle);
        ViewStyler.applySecondaryStyle(getAppContext(), authorText, ratingText, cookbookButton, communityButton, shareButton, sourceText,
                difficultyText, durationValue, difficultyValue, caloriesValue, addToShoppingListButton, notesText, noteText, ingredientsTitle, descriptionText);
    }

    @Override
    protected void setupListeners() {
        // The recipe may be null here; bindRecipe then returns and every section keeps its layout
        // defaults.
        recipe = SessionManager.getInstance().getRecipe();
        setupClickListeners();
        setupLayoutManagers();
        bindRecipe(recipe);
    }

    /**
     * Reply to the allergen-group fetch that showSelectionDialog starts when the cache holds no
     * groups.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        setLoading(false);
        // On success the selection dialog is tried again once the reply has filled the cached
        // groups, so it opens instead of fetching; an empty list is not fetched again.
        if (event.status.equals("0")) {
            if (RecipeCache.getInstance().getGroups().size() != 0) {
                showSelectionDialog();
            }
        } else {
            // Any non-"0" status counts as failure, and only the server's message is shown.
            ToastUtil.show(getAppContext(), event.message);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means replies that arrive while the
        // fragment is stopped are not delivered to it.
        EventBusRegistry.register(this);
        Logger.debug("onStart!!!");
        // Each start builds a fresh GalleryAdapter from the current recipe's note images,
        // replacing the earlier adapter together with its listeners.
        bindNoteAndPhotos(recipe);
    }

    @Override
    public void onStop() {
        // Unregisters before super.onStop so no handler runs on a stopped fragment.
        EventBusRegistry.unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RecipeEvent event) {
        setLoading(false);
        if (event.status.equals("0")) {
            // Only the note and photo gallery are rebound from the new recipe; the header,
            // servings and other sections keep the values from the first bind.
            recipe = event.recipe;
            Logger.debug("photo size:"+event.recipe.getNoteImages().size());
            bindNoteAndPhotos(recipe);
        } else {
            ToastUtil.show(getAppContext(), event.message);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CookbookAddedEvent event) {
        Logger.debug("EventUserCookbookAdded");
        // The loading indicator is switched off first; sendPendingNote switches it on again when a
        // note or photo is waiting.
        setLoading(false);
        if (event.status.equals("0")) {
            if (recipe != null) {
                // Marked locally so that later addPhoto and setNoteText calls send directly
                // instead of adding to the cookbook again.
                recipe.setInCookbook(true);
            }
            setCookbookButtonVisible(false);
            if (getActivity() != null) {
                // RESULT_OK lets whoever started the host activity learn that the recipe was added
                // to the cookbook.
                getActivity().setResult(Activity.RESULT_OK);
            }
            // Completes the flow begun by addPhoto or setNoteText for a recipe not yet in the
            // cookbook; with no pending note it does nothing.
            sendPendingNote();
            ApiClient.getInstance().fetchCookbook();
        } else {
            ToastUtil.show(getAppContext(), event.message);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeleteRecipeNoteImageResult event) {
        // On success the loading indicator stays on; the cached copy is dropped and the recipe
        // fetched again, and the RecipeEvent handler ends loading and rebinds the gallery.
        if (event.status.equals("0")) {
            Logger.debug("reload recipe!");
            RecipeCache.getInstance().remove(recipe.getId());
            ApiClient.getInstance().fetchRecipe(recipe.getId());
        } else {
            setLoading(false);
            ToastUtil.show(getAppContext(), event.message);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeleteResultEvent event) {
        Logger.debug("EventUserRecipeNoteUpdated");
        if (event.status.equals("0")) {
            // Cleared so that a later cookbook-added reply does not send the same note again.
            pendingNote = null;
            if (getActivity() != null) {
                ((RecipeDetailsActivity) getActivity()).dismissEditDialog();
            }
            // Same reload path as a deleted photo: drop the cached recipe, fetch it again and let
            // RecipeEvent rebind notes and photos.
            RecipeCache.getInstance().remove(recipe.getId());
            ApiClient.getInstance().fetchRecipe(recipe.getId());
        } else {
            setLoading(false);
            ToastUtil.show(getAppContext(), event.message);
        }
    }

    private void setupClickListeners() {
        cookbookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click handler returns at once while ClickGuard reports blocked, so rapid
                // repeated taps trigger the action only once.
                if (ClickGuard.isBlocked()) return;
                // Adding to the cookbook needs a session; without one the login screen opens
                // instead.
                if (SessionManager.getInstance().isLoggedIn()) {
                    addToCookbook();
                } else {
                    openLogin();
                }
            }
        });
        communityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickGuard.isBlocked()) return;
                TrackingManager.getInstance().sendEventWithParams("Recipe_Community_Opened", recipe.getName());
                if (getActivity() != null) {
                    ((RecipeDetailsActivity) getActivity()).selectCommunityTab();
                }
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickGuard.isBlocked()) return;
                // Shares the cover image as currently loaded; when no bitmap is available yet, the
                // share_logo mipmap is used in its place.
                BitmapDrawable drawable = (BitmapDrawable) coverImage.getDrawable();
                Bitmap bitmap = (drawable != null) ? drawable.getBitmap() : null;
                if (bitmap == null) {
                    bitmap = BitmapUtils.fromResource(getAppContext(), R.mipmap.share_logo);
                }
                ShareHelper helper = new ShareHelper(getActivity(), getString(R.string.share_intent), getString(R.string.share_text,
                        recipe.getName()), bitmap, "Recipe Companion");
                helper.share();
            }
        });
        servingsDecreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickGuard.isBlocked()) return;
                // Lower bound of one serving; with servings at 1 the tap does nothing, and no
                // event is posted.
                if (servings > 1) {
                    servings--;
                    servingsText.setText(getString(R.string.servings_value, String.valueOf(servings), recipe.getUnit()));
                    // Worked case: from 3 servings a tap gives 2, amount becomes "2", each
                    // ingredient in each dish gets scaleValue(2), the steps list is reset from the
                    // dishes, and ServingsChangedEvent carries 2.
                    recipe.setAmount(String.valueOf(servings));
                    ArrayList<IngredientGroup2> dishes = recipe.getDishes();
                    for (IngredientGroup2 dish : dishes) {
                        for (Ingredient2 ingredient : dish.getIngredients()) {
                            ingredient.scaleValue(servings);
                        }
                    }
                    recipe.setDishes(dishes);
                    stepsAdapter.setSections(recipe.getDishes());
                    // Other listeners learn the new count through this event; its two string
                    // arguments are empty.
                    EventBusRegistry.post(new ServingsChangedEvent("", "", servings));
                }
            }
        });
        servingsIncreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickGuard.isBlocked()) return;
                // No upper bound; each tap adds one serving and rescales every ingredient to the
                // new count, as in the minus handler.
                servings++;
                servingsText.setText(getString(R.string.servings_value, String.valueOf(servings), recipe.getUnit()));
                recipe.setAmount(String.valueOf(servings));
                ArrayList<IngredientGroup2> dishes = recipe.getDishes();
                for (IngredientGroup2 dish : dishes) {
                    for (Ingredient2 ingredient : dish.getIngredients()) {
                        ingredient.scaleValue(servings);
                    }
                }
                recipe.setDishes(dishes);
                stepsAdapter.setSections(recipe.getDishes());
                EventBusRegistry.post(new ServingsChangedEvent("", "", servings));
            }
        });
        addToShoppingListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickGuard.isBlocked()) return;
                // The recipe, with its current serving amount, is added to the session's shopping
                // list before the host activity switches to that list.
                SessionManager.getInstance().addRecipeToShoppingList(recipe);
                TrackingManager.getInstance().sendEventWithParams("Shopping_List_Added", recipe.getName());
                openShoppingList();
            }
        });
    }

    private void setupLayoutManagers() {
        // Ingredients and steps scroll vertically, photos and equipment horizontally; these
        // managers must be set before any adapter is bound.
        ingredientsList.setLayoutManager(new LinearLayoutManager(getAppContext()));
        stepsList.setLayoutManager(new LinearLayoutManager(getAppContext()));
        photosList.setLayoutManager(new LinearLayoutManager(getAppContext(), LinearLayoutManager.HORIZONTAL, false));
        equipmentList.setLayoutManager(new LinearLayoutManager(getAppContext(), LinearLayoutManager.HORIZONTAL, false));
    }


    /**
     * Note text and image Uris waiting to be saved; set by addPhoto and setNoteText, sent by
     * sendPendingNote, and cleared when the update reply succeeds.
     */
    private RecipeGroup pendingNote = null;

    private void addToCookbook() {
        // Loading ends in the CookbookAddedEvent handler, which then sends any pending note.
        setLoading(true);
        ApiClient.getInstance().addRecipeToCookbook(recipe.getId());
        TrackingManager.getInstance().sendEventWithParams("Cookbook_Added", recipe.getName());
    }

    private void sendPendingNote() {
        Logger.debug("sendUserNoteIfNecessary");
        // Nothing to save when no note or photo is waiting, for example when the cookbook button
        // itself was tapped.
        if (pendingNote == null) {
            return;
        }
        setLoading(true);
        ArrayList<File> images = new ArrayList<>();
        // Each picked Uri is turned into a File from its path; a text-only note sends an empty
        // list.
        for (Uri uri : pendingNote.getList()) {
            images.add(new File(uri.getPath()));
        }
        Logger.debug("send User Note");
        // The group name carries the note text; a photo-only group has an empty name.
        ApiClient.getInstance().saveRecipeNote(recipe.getId(), pendingNote.getName(), images);
    }

    private ImageView createAllergenIcon(String imageUrl, int drawableId) {
        ImageView imageView = new ImageView(getAppContext());
        // Allergens without an image URL use a bundled drawable; the others are loaded by Glide,
        // showing the logo when the URL is null or loading fails.
        if (TextUtils.isEmpty(imageUrl)) {
            imageView.setImageResource(drawableId);
        } else {
            com.bumptech.glide.Glide.with(getAppContext())
                    .load(imageUrl)
                    .placeholder(IndicatorHelper.getInstance().createDefaultIndicator())
                    .fallback(R.mipmap.logo)
                    .error(R.mipmap.logo)
                    .dontAnimate()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                    .into(imageView);
        }
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return imageView;
    }

    private void bindEquipment(final Recipe2 recipe) {
        // With no products the whole equipment block is hidden and no adapter is set.
        if (recipe.getProducts().size() == 0) {
            equipmentLayout.setVisibility(View.GONE);
            return;
        }
        equipmentLayout.setVisibility(View.VISIBLE);
        ImageLabelAdapter equipmentAdapter = new ImageLabelAdapter();
        equipmentList.setAdapter(equipmentAdapter);
        equipmentAdapter.setItems(recipe.getProducts());
        // A tap records the product link and opens it in whichever app handles ACTION_VIEW for
        // that URL.
        equipmentAdapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                TrackingManager.getInstance().sendEventWithParams("Recipe_Equipment_Opened", recipe.getProducts().get(position).getLink());
                openLink(recipe.getProducts().get(position).getLink());
            }
        });
    }

    private void openLink(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(link));
        startActivity(intent);
    }

    private void bindTags(Recipe2 recipe) {
        ArrayList<Allergen> allergens = recipe.getAllergens();
        // With no allergens both the label and the icon row are hidden.
        if (allergens.size() == 0) {
            tagsLabel.setVisibility(View.GONE);
            tagsContainer.setVisibility(View.GONE);
            return;
        }
        tagsLabel.setVisibility(View.VISIBLE);
        tagsContainer.setVisibility(View.VISIBLE);
        tagsLabel.setTextColor(SettingsActivity.getThemeColor(getAppContext()));
        // Base unit of 6 dp; if dpToPx gives 12 (density 2), each icon is 48 by 48 px with 12 px
        // left and bottom margins.
        int size = (int) DensityUtils.dpToPx(getAppContext(), 6);
        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(size * 4, size * 4);
        params.setMargins(size, 0, 0, size);
        for (Allergen allergen : allergens) {
            tagsContainer.addView(createAllergenIcon(allergen.getImage(), allergen.getIconResId()), params);
        }
        // Tapping anywhere on the icon row opens the group selection dialog, fetching the groups
        // first when none are cached.
        tagsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickGuard.isBlocked()) return;
                showSelectionDialog();
            }
        });
    }

    private void bindDifficulty(Recipe2 recipe) {
        // Difficulty arrives as "1", "2" or "3"; any other value leaves the text and icon as the
        // layout set them.
        switch (recipe.getDifficulty()) {
            case "1":
                difficultyText.setText(getString(R.string.difficulty_easy));
                difficultyIcon.setImageResource(R.mipmap.difficulty_easy);
                break;
            case "2":
                difficultyText.setText(getString(R.string.difficulty_medium));
                difficultyIcon.setImageResource(R.mipmap.difficulty_normal);
                break;
            case "3":
                difficultyText.setText(getString(R.string.difficulty_hard));
                difficultyIcon.setImageResource(R.mipmap.difficulty_hard);
                break;
        }
        difficultyText.setTextColor(SettingsActivity.getThemeColor(getAppContext()));
        // The three info rows are filled from the preparation day, the cooking time and the steam
        // cooking time, each in the theme colour.
        difficultyValue.setText(recipe.getPreparationDay());
        durationLabel.setTextColor(SettingsActivity.getThemeColor(getAppContext()));
        difficultyValue.setTextColor(SettingsActivity.getThemeColor(getAppContext()));

        durationValue.setText(recipe.getDisplayCookingTime());
        timeLabel.setTextColor(SettingsActivity.getThemeColor(getAppContext()));
        durationValue.setTextColor(SettingsActivity.getThemeColor(getAppContext()));

        caloriesValue.setText(recipe.getDisplaySteamCookingTime());
        difficultyLabel.setTextColor(SettingsActivity.getThemeColor(getAppContext()));
        caloriesValue.setTextColor(SettingsActivity.getThemeColor(getAppContext()));

    }

    private void bindServings(Recipe2 recipe) {
        try {
            // Worked case: amount "4" gives 4 servings, while a value such as "2-3" throws, is
            // logged, and servings keeps its earlier value.
            servings = Integer.valueOf(recipe.getAmount());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        servingsText.setText(getString(R.string.servings_value, String.valueOf(servings), recipe.getUnit()));
        if (TextUtils.isEmpty(recipe.getInfo())) {
            descriptionText.setVisibility(View.GONE);
        } else {
            descriptionText.setVisibility(View.VISIBLE);
            descriptionText.setText(recipe.getInfo());
        }
        descriptionText.setTextColor(SettingsActivity.getThemeColor(getAppContext()));
        // A new adapter is made on each bind and stored in the field, so the servings buttons
        // update the list now on screen.
        stepsAdapter = new SectionedAdapter();
        stepsList.setAdapter(stepsAdapter);
        stepsAdapter.setSections(recipe.getDishes());

    }

    private void bindNoteAndPhotos(Recipe2 recipe) {
        noteText.setText(recipe.getNote());
        photosAdapter = new GalleryAdapter();
        photosList.setAdapter(photosAdapter);
        photosAdapter.setItemListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // the position right after the last photo is the "add photo" entry (the only
                // entry, at 0, when there are no photos)
                if (position == photosAdapter.getItems().size()) {
                    if (getActivity() != null) {
                        ((RecipeDetailsActivity) getActivity()).setImageSource(0);
                    }
                } else {
                    // A photo picked on the device has no image URL yet and opens from its local
                    // Uri path; server photos open from their URL.
                    if (TextUtils.isEmpty(photosAdapter.getItems().get(position).getImage())) {
                        new MediaViewer(getActivity()).open(photosAdapter.getItems().get(position).getUri().getPath());
                    } else {
                        new MediaViewer(getActivity()).open(photosAdapter.getItems().get(position).getImage());
                    }
                }
            }
        });

        photosAdapter.setRemoveListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                RecipeDetailsFragment.this.setLoading(true);
                // Deletes by the item's server id; the DeleteRecipeNoteImageResult handler ends
                // loading on failure or reloads the recipe on success.
                ApiClient.getInstance().deleteRecipeNoteImage(photosAdapter.getItems().get(position).getId());
            }
        });

        // Items are set after both listeners so the gallery has its handlers from the start.
        photosAdapter.setItems(recipe.getNoteImages());
    }

    private void bindIngredients(Recipe2 recipe) {
        TwoLineAdapter adapter = new TwoLineAdapter();
        ingredientsList.setAdapter(adapter);
        // The vertical list under ingredientsList is filled with the recipe's nutrients in
        // two-line rows.
        adapter.setItems(recipe.getNutrients());
    }

    private void bindNotes(Recipe2 recipe) {
        // The tips block is shown only when the recipe has tips text.
        if (TextUtils.isEmpty(recipe.getTips())) {
            notesLayout.setVisibility(View.GONE);
        } else {
            notesLayout.setVisibility(View.VISIBLE);
            notesText.setText(recipe.getTips());
            notesText.setTextColor(SettingsActivity.getThemeColor(getAppContext()));
        }
    }

    private void bindHeader(Recipe2 recipe) {
        com.bumptech.glide.Glide.with(getAppContext())
                .load(recipe.getImage())
                .placeholder(IndicatorHelper.getInstance().createDefaultIndicator())
                .fallback(R.mipmap.placeholder_recipe)
                .error(R.mipmap.placeholder_recipe)
                .dontAnimate()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                .into(coverImage);
        titleText.setText(recipe.getName());
        authorText.setText(recipe.getSubHeadline());
        // The average rating comes as text; "4.5" gives a bar of 4.5 and the label "4.5 / 5",
        // while "4" gives "4.0 / 5".
        float rating = Float.valueOf(recipe.getAverageRating());
        ratingBar.setRating(rating);
        ratingText.setText(rating + " / 5");
        // The description goes in sourceText and is hidden when empty.
        if (TextUtils.isEmpty(recipe.getDescription())) {
            sourceText.setVisibility(View.GONE);
        } else {
            sourceText.setVisibility(View.VISIBLE);
            sourceText.setText(recipe.getDescription());
            sourceText.setTextColor(SettingsActivity.getThemeColor(getAppContext()));
        }
    }

    private void bindVideo(final Recipe2 recipe) {
        // Without a video URL the video block is hidden and the thumbnail gets no click handler.
        if (TextUtils.isEmpty(recipe.getVideoUrl())) {
            videoContainer.setVisibility(View.GONE);
        } else {
            videoContainer.setVisibility(View.VISIBLE);
            com.bumptech.glide.Glide.with(getAppContext())
                    .load(recipe.getThumbnail())
                    .placeholder(IndicatorHelper.getInstance().createDefaultIndicator())
                    .fallback(R.mipmap.placeholder_recipe)
                    .error(R.mipmap.placeholder_recipe)
                    .dontAnimate()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                    .into(videoThumbnail);

            videoThumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ClickGuard.isBlocked()) return;
                    // hasVideo decides which player opens; the same URL is passed to either one.
                    startVideoPlayer(recipe.getVideoUrl(), recipe.hasVideo());
                }
            });
        }
    }

    private void startVideoPlayer(String videoUrl, boolean hasVideo) {
        Intent intent = null;
        // true opens the YouTube player and false the local player, each receiving the URL in the
        // "url" extra.
        if (hasVideo) {
            intent = new Intent(getAppContext(), YoutubeVideoPlayerActivity.class);
        } else {
            intent = new Intent(getAppContext(), LocalVideoPlayerActivity.class);
        }
        intent.putExtra("url", videoUrl);
        startActivity(intent);
        if (getActivity() != null) {
            getActivity().overridePendingTransition(R.anim.open_fade, R.anim.close_fade);
        }
    }

    private void bindRecipe(Recipe2 recipe) {
        // Without a recipe nothing is bound, so every section keeps its layout state.
        if (recipe == null) {
            return;
        }

        // Each section is filled in turn from the same recipe; bindServings here creates the
        // adapter that the servings buttons later rely on.
        bindHeader(recipe);
        bindDifficulty(recipe);
        bindIngredients(recipe);
        bindTags(recipe);
        bindServings(recipe);
        bindVideo(recipe);
        bindNotes(recipe);
        bindNoteAndPhotos(recipe);
        bindEquipment(recipe);
        // The add-to-cookbook button shows only while the recipe is not in the cookbook.
        setCookbookButtonVisible(!recipe.isInCookbook());
        Logger.debug("is my:"+recipe.isInCookbook());
    }

    private void setCookbookButtonVisible(boolean visible) {
        cookbookButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void showSelectionDialog() {
        // without cached groups, load them first; the result event reopens this dialog
        if (RecipeCache.getInstance().getGroups() == null || RecipeCache.getInstance().getGroups().size() == 0) {
            setLoading(true);
            ApiClient.getInstance().fetchAllergens();
            return;
        }
        // Inflated with no parent because AlertDialog takes the view through setView.
        View dialogElement = LayoutInflater.from(getAppContext()).inflate(R.layout.layout_dialog, null, false);
        RecyclerView listView = dialogElement.findViewById(R.id.rv_dialog);

        listView.setLayoutManager(new LinearLayoutManager(getAppContext()));
        DetailListAdapter adapter = new DetailListAdapter();
        listView.setAdapter(adapter);
        // Lists the allergen groups cached in RecipeCache, as the earlier check guarantees there
        // is at least one.
        adapter.setItems(RecipeCache.getInstance().getGroups());

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.dialog_choose_one))
                .setView(dialogElement)
                .setPositiveButton(R.string.dialog_close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .setIcon(R.mipmap.icon_cookbook)
                .create();

        // The positive button gets its own listener once shown, and that listener simply dismisses
        // the dialog.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
        dialog.show();
        // Dialog views exist only after show(), so they are looked up here; the title view is
        // null-checked because it may be missing.
        TextView textView = dialog.findViewById(android.R.id.message);
        TextView titleView = dialog.findViewById(R.id.alertTitle);
        if (titleView != null) {
            titleView.setAllCaps(true);
            titleView.setTextColor(ContextCompat.getColor(getAppContext(), R.color.colorBlack));
        }
        Button positiveButton = dialog.findViewById(android.R.id.button1);
        Button negativeButton = dialog.findViewById(android.R.id.button2);
        ViewStyler.applyStyle(getAppContext(), ViewStyler.STYLE, titleView);
        ViewStyler.applyStyle(getAppContext(), ViewStyler.STYLE, textView, positiveButton, negativeButton);
    }

    private void openShoppingList() {
        // Needs the host to be a RecipeDetailsActivity; when detached, the tap does nothing.
        if (getActivity() != null) {
            ((RecipeDetailsActivity) getActivity()).openShoppingList();
        }
    }

    private void openLogin() {
        // Login opens as a separate activity with the fade transition; nothing here retries the
        // cookbook add after login.
        Intent intent = new Intent(getAppContext(), LoginRegisterActivity.class);
        startActivity(intent);
        if (getActivity() != null) {
            getActivity().overridePendingTransition(R.anim.open_fade, R.anim.close_fade);
        }
    }

    public void addPhoto(final Uri uri) {
        if (photosAdapter != null) {
            // At most five photos; a sixth addPhoto call is ignored, with no message.
            if (photosAdapter.getItems().size() < 5) {
                photosAdapter.addItem(new MediaItem(uri));
                // The new photo shows in the gallery at once and is copied into the recipe before
                // the upload starts.
                recipe.setNoteImages(photosAdapter.getItems());
                ArrayList<Uri> photos = new ArrayList<>();
                photos.add(uri);
                // The pending group carries this one Uri and an empty note text.
                pendingNote = new RecipeGroup("", photos);
                // A recipe already in the cookbook uploads right away; otherwise it is added first
                // and the CookbookAddedEvent handler sends the photo.
                if (recipe.isInCookbook()) {
                    sendPendingNote();
                } else {
                    addToCookbook();
                }
            }
        }
    }

    public boolean canAddPhoto() {
        // Same limit of five as addPhoto; needs bindNoteAndPhotos to have run, since it reads
        // photosAdapter.
        return photosAdapter.getItems().size() < 5;

    }

    public void setNoteText(String note) {
        // Calls made before initData has found the views are ignored.
        if (noteText != null) {
            noteText.setText(note);
            // A text-only group: the note with no images, sent now or after the cookbook add, as
            // in addPhoto.
            pendingNote = new RecipeGroup(note, new ArrayList<Uri>());
            if (recipe.isInCookbook()) {
                sendPendingNote();
            } else {
                addToCookbook();
            }
        }
    }

}
