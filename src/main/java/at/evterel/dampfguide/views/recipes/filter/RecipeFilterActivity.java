/*
 * Builds a recipe filter screen with four toggle lists (categories, allergens, difficulty levels,
 * selectable options) and a count slider, all backed by objects held in RecipeCache. On start it
 * either requests recipe metadata and waits for a ResultEvent, or, if the cache already has a
 * filter, fills the views at once through refreshFilterViews. That method clears every selection,
 * then selects again the entries found in the RecipeCollection stored in SessionManager. Selection
 * state lives on the cached objects themselves, so the adapters and the apply button work on the
 * same instances. Apply turns the selections and the slider into a new RecipeCollection, or null
 * when nothing narrows the list, and stores it in the session slot picked by the "isMy" intent
 * extra.
 */
package at.evterel.dampfguide.views.recipes.filter;

import util.ClickGuard;
import util.EventBusRegistry;
import util.Logger;
import util.ToastUtil;
import util.ViewStyler;

import event.ResultEvent;

import cache.RecipeCache;

import app.api.ApiClient;
import app.recipe.Allergen;
import app.recipe.Category2;
import app.recipe.DifficultyLevel;
import app.recipe.SelectableOption;
import app.recipe2.RecipeCollection;
import app.session.SessionManager;
import app.ui.list.ChoiceAdapter;
import app.ui.list.IconToggleAdapter;
import app.ui.list.SingleChoiceAdapter;
import app.ui.list.ThumbToggleAdapter;

import ui.GuideBaseActivity;

import at.evterel.dampfguide.R;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * View fields are assigned in initData; the four adapter fields stay null until setupListeners
 * runs the section init methods.
 */
public class RecipeFilterActivity extends GuideBaseActivity {
    private TextView firstSectionTitle;
    private RelativeLayout firstSectionHeader;
    private ImageView firstSectionArrow;
    private RecyclerView firstSectionList;
    private RelativeLayout secondSectionHeader;
    private TextView secondSectionTitle;
    private ImageView secondSectionArrow;
    private RecyclerView secondSectionList;
    private RelativeLayout sliderHeader;
    private TextView sliderTitle;
    private ImageView sliderArrow;
    private FrameLayout sliderContainer;
    private SeekBar valueSeekBar;
    private TextView minValueLabel;
    private TextView maxValueLabel;
    private RelativeLayout thirdSectionHeader;
    private TextView thirdSectionTitle;
    private ImageView thirdSectionArrow;
    private RecyclerView thirdSectionList;
    private RelativeLayout fourthSectionHeader;
    private TextView fourthSectionTitle;
    private ImageView fourthSectionArrow;
    private RecyclerView fourthSectionList;
    private TextView applyButton;
    private TextView resetButton;
    private TextView sliderValueLabel;

    /**
     * Each adapter shows one RecipeCache list: first holds Category2, second Allergen, third
     * DifficultyLevel, fourth SelectableOption.
     */
    private ThumbToggleAdapter firstSectionAdapter;
    private IconToggleAdapter secondSectionAdapter;
    private SingleChoiceAdapter thirdSectionAdapter;
    private ChoiceAdapter fourthSectionAdapter;
    /**
     * Chooses the session slot that reset, apply and refresh use: the steaming guide when true,
     * the recipe guide when false. It stays false when the intent lacks the extra.
     */
    private boolean isMyRecipes = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_recipe_filter;
    }

    @Override
    protected String getHeaderTitle() {
        return getString(R.string.recipe_filter);
    }

    /**
     * Wires the allergen section: its header shows or hides the list, and the adapter is attached
     * here so refreshFilterViews can fill it later.
     */
    private void initSecondSection() {
        secondSectionHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSection(secondSectionList, secondSectionArrow);
            }
        });
        // Turning off change animations means a row rebound after a change is redrawn in place,
        // without the default cross-fade.
        secondSectionList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        ((SimpleItemAnimator) secondSectionList.getItemAnimator()).setSupportsChangeAnimations(false);
        secondSectionAdapter = new IconToggleAdapter();
        secondSectionList.setAdapter(secondSectionAdapter);
    }

    /**
     * The header folds the whole slider container. The listener keeps the value label and the
     * cache in step with every progress change, whether from the user or from setProgress calls in
     * this class.
     */
    private void initSliderSection() {
        sliderHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSection(sliderContainer, sliderArrow);
            }
        });
        valueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The minimum is read on each change, so the label follows the range currently in
                // the cache.
                int minValue = RecipeCache.getInstance().getSliderRange().getMinimum();
                // Both branches give minimum plus progress. With minimum 1, progress 0 shows 1 and
                // progress 3 shows 4.
                sliderValueLabel.setText(
                        progress == 0
                                ? getString(R.string.person_s, String.valueOf(minValue))
                                : getString(R.string.person_s, String.valueOf(minValue + progress))
                );
                // The cache receives the raw offset; apply stores minimum plus offset as the
                // count, the upper limit the list screens send and compare.
                RecipeCache.getInstance().getSliderRange().setValue(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Wires the category section in the same way as the other lists: header toggle, vertical
     * layout, no change animation, then an empty adapter.
     */
    private void initFirstSection() {
        firstSectionHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSection(firstSectionList, firstSectionArrow);
            }
        });
        firstSectionList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        ((SimpleItemAnimator) firstSectionList.getItemAnimator()).setSupportsChangeAnimations(false);
        firstSectionAdapter = new ThumbToggleAdapter();
        firstSectionList.setAdapter(firstSectionAdapter);
    }

    /**
     * Same setup for difficulty levels; requireNonNull makes a missing item animator fail at once
     * with a NullPointerException instead of at the cast.
     */
    private void initThirdSection() {
        thirdSectionHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSection(thirdSectionList, thirdSectionArrow);
            }
        });
        thirdSectionList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        ((SimpleItemAnimator) Objects.requireNonNull(thirdSectionList.getItemAnimator())).setSupportsChangeAnimations(false);
        thirdSectionAdapter = new SingleChoiceAdapter();
        thirdSectionList.setAdapter(thirdSectionAdapter);
    }

    /**
     * Same setup for the selectable options list.
     */
    private void initFourthSection() {
        fourthSectionHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSection(fourthSectionList, fourthSectionArrow);
            }
        });
        fourthSectionList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        ((SimpleItemAnimator) fourthSectionList.getItemAnimator()).setSupportsChangeAnimations(false);
        fourthSectionAdapter = new ChoiceAdapter();
        fourthSectionList.setAdapter(fourthSectionAdapter);
    }

    /**
     * Reset is the only listener that clears the stored filter without closing the screen.
     */
    private void initResetButton() {
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps that ClickGuard reports as blocked are dropped.
                if (ClickGuard.isBlocked()) return;
                resetFilters();
            }
        });
    }


    /**
     * Unselects every cached entry in place. This changes the objects that the adapters and apply
     * read.
     */
    private void clearSelections() {
        for (Category2 category : RecipeCache.getInstance().getCategories()) {
            category.setSelected(false);
        }
        for (Allergen allergen : RecipeCache.getInstance().getAllergens()) {
            allergen.setSelected(false);
        }
        for (DifficultyLevel difficultyLevel : RecipeCache.getInstance().getDifficultyLevels()) {
            difficultyLevel.setSelected(false);
        }
        for (SelectableOption selectableOption : RecipeCache.getInstance().getSelectableOptions()) {
            selectableOption.setSelected(false);
        }
        // The total is passed to setProgress, and SeekBar clamps progress to its max, so the bar
        // ends at its right end. Example: total 8, minimum 1, max 7, progress 7.
        int maximum = RecipeCache.getInstance().getSliderRange().getTotal();
        // If the value changes, this call fires onProgressChanged, which updates the label and the
        // cached offset.
        valueSeekBar.setProgress(maximum);

    }

    /**
     * Order matters. Selections are cleared, then the session slot is nulled, so the refresh that
     * follows finds no condition and leaves everything unselected with the slider at maximum.
     */
    private void resetFilters() {
        clearSelections();
        if (isMyRecipes) {
            SessionManager.getInstance().setSteamingGuide(null);
        } else {
            SessionManager.getInstance().setRecipeGuide(null);
        }
        refreshFilterViews();
    }

    /**
     * Flips one section between shown and collapsed. The arrow points up when content is visible
     * and down when it is gone.
     */
    private void toggleSection(View contentView, ImageView arrowView) {
        int newArrowRes;
        // Any state other than VISIBLE, INVISIBLE included, counts as collapsed and is made
        // visible.
        if (contentView.getVisibility() == View.VISIBLE) {
            contentView.setVisibility(View.GONE);
            newArrowRes = R.drawable.ic_arrow_down;
        } else {
            contentView.setVisibility(View.VISIBLE);
            newArrowRes = R.drawable.ic_arrow_up;
        }
        arrowView.setImageResource(newArrowRes);
    }


    /**
     * Rebuilds every view from the cache and the stored condition. It always starts from a blank
     * state, so an entry is selected only if the stored condition still contains it.
     */
    private void refreshFilterViews() {
        clearSelections();
        int maximum = RecipeCache.getInstance().getSliderRange().getTotal();
        int minimum = RecipeCache.getInstance().getSliderRange().getMinimum();

        maxValueLabel.setText(getString(R.string.person_s, String.valueOf(maximum)));
        minValueLabel.setText(getString(R.string.person_s,  String.valueOf(minimum)));

        // The bar runs over offsets from the minimum. With minimum 1 and total 8, max is 7 and the
        // bar starts full, standing for a count of 8.
        valueSeekBar.setMax(maximum - minimum);
        valueSeekBar.setProgress(maximum - minimum);

        // The recipe guide is read first and then replaced by the steaming guide when this screen
        // serves "my" recipes, so only one slot is ever applied.
        RecipeCollection condition = SessionManager.getInstance().getRecipeGuide();
        if (isMyRecipes) {
            condition = SessionManager.getInstance().getSteamingGuide();
        }

        if (condition != null) {
            Logger.debug("condition.getCategory():" + condition.getCategories().size());
            try {
                // Example: stored count 4 with minimum 1 gives progress 3, which the label shows
                // again as 4.
                int count = condition.getMaxCalories();
                // The stored count is the minimum plus the bar offset saved by apply.
                valueSeekBar.setProgress(count - minimum);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // The adapters are created in the init methods. These checks skip any list that is not set
        // up yet. The stored lists hold only chosen entries, often the very objects that
        // clearSelections has just cleared, so each match is chosen again.
        if (firstSectionAdapter != null) {
            ArrayList<Category2> cache = RecipeCache.getInstance().getCategories();
            if (condition != null) {
                for (Category2 category2 : cache) {
                    // Categories are kept in the categories slot of RecipeCollection. Apply
                    // writes them with setCategories, so both sides must stay paired.
                    for (Category2 category3 : condition.getCategories()) {
                        if (category2.getId().equals(category3.getId())) {
                            category2.setSelected(true);
                        }
                    }
                }
            }
            // The adapter gets the cached list itself, the same objects apply later checks with
            // isSelected.
            firstSectionAdapter.setItems(cache);
        }

        if (secondSectionAdapter != null) {
            ArrayList<Allergen> cache = RecipeCache.getInstance().getAllergens();
            if (condition != null) {
                for (Allergen options : cache) {
                    // Allergens are kept in the allergens slot, paired with setAllergens in apply.
                    for (Allergen compare : condition.getAllergens()) {
                        if (options.getId().equals(compare.getId())) {
                            options.setSelected(true);
                        }
                    }
                }
            }
            secondSectionAdapter.setItems(cache);
        }

        if (thirdSectionAdapter != null) {
            ArrayList<DifficultyLevel> cache = RecipeCache.getInstance().getDifficultyLevels();
            if (condition != null) {
                for (DifficultyLevel options : cache) {
                    // Difficulty levels are matched by key, not id, and are kept in the
                    // difficultyLevels slot.
                    for (DifficultyLevel compare : condition.getDifficultyLevels()) {
                        if (options.getKey().equals(compare.getKey())) {
                            options.setSelected(true);
                        }
                    }
                }
            }
            thirdSectionAdapter.setItems(cache);
        }

        if (fourthSectionAdapter != null) {
            ArrayList<SelectableOption> cache = RecipeCache.getInstance().getSelectableOptions();
            if (condition != null) {
                for (SelectableOption options : cache) {
                    // Selectable options are matched by key and kept in the preparationTimes slot.
                    for (SelectableOption compare : condition.getPreparationTimes()) {
                        if (options.getKey().equals(compare.getKey())) {
                            options.setSelected(true);
                        }
                    }
                }
            }
            fourthSectionAdapter.setItems(cache);
        }
    }

    /**
     * Apply gathers selected entries from each cached list in list order. Then it stores either a
     * new condition or null and closes the screen.
     */
    private void initApplyButton() {
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocked repeat taps are ignored, so the filter is not stored twice.
                if (ClickGuard.isBlocked()) return;

                // The new collection is used only when at least one criterion narrows the list.
                RecipeCollection condition = new RecipeCollection();

                ArrayList<Category2> selectedOptions = new ArrayList<>();
                for (Category2 category : RecipeCache.getInstance().getCategories()) {
                    if (category.isSelected()) selectedOptions.add(category);
                }

                ArrayList<Allergen> selectedAllergens = new ArrayList<>();
                for (Allergen allergen : RecipeCache.getInstance().getAllergens()) {
                    if (allergen.isSelected()) selectedAllergens.add(allergen);
                }

                // This reads the offset; the count stored below adds the minimum.
                int count = valueSeekBar.getProgress();

                ArrayList<DifficultyLevel> difficultyLevels = new ArrayList<>();
                for (DifficultyLevel difficultyLevel : RecipeCache.getInstance().getDifficultyLevels()) {
                    if (difficultyLevel.isSelected()) difficultyLevels.add(difficultyLevel);
                }

                ArrayList<SelectableOption> selectableOptions = new ArrayList<>();
                for (SelectableOption selectableOption : RecipeCache.getInstance().getSelectableOptions()) {
                    if (selectableOption.isSelected()) selectableOptions.add(selectableOption);
                }
                // Nothing selected and slider at its maximum: clear the stored filter
                if (
                        selectedOptions.isEmpty()
                                && selectedAllergens.isEmpty()
                                && count >= valueSeekBar.getMax()
                                && difficultyLevels.isEmpty()
                                && selectableOptions.isEmpty()
                ) {
                    // Example: minimum 1, total 8, max 7. At progress 7 with no toggles the slot
                    // becomes null; dragging to 6 or picking one allergen stores a condition
                    // instead.
                    if (isMyRecipes) {
                        SessionManager.getInstance().setSteamingGuide(null);
                    } else {
                        SessionManager.getInstance().setRecipeGuide(null);
                    }
                } else {
                    condition.setCategories(selectedOptions);
                    condition.setAllergens(selectedAllergens);
                    // The stored count is the minimum plus the offset. Progress 6 with minimum 1
                    // stores 7, which refreshFilterViews turns back into progress 6.
                    condition.setMaxCalories(RecipeCache.getInstance().getSliderRange().getMinimum() + count);
                    condition.setDifficultyLevels(difficultyLevels);
                    condition.setPreparationTimes(selectableOptions);

                    if (isMyRecipes) {
                        SessionManager.getInstance().setSteamingGuide(condition);
                    } else {
                        SessionManager.getInstance().setRecipeGuide(condition);
                    }
                }
                // RESULT_OK is set on both paths, so the caller sees a result even when the filter
                // was cleared.
                setResult(RESULT_OK);
                finishWithTransition();
            }
        });
    }

    /**
     * Looks up every view and applies shared text styles. The init methods called from
     * setupListeners use these fields, so this must have run first.
     */
    @Override
    protected void initData() {
        firstSectionHeader = findViewById(R.id.f_header);
        firstSectionTitle = findViewById(R.id.f_txt_title);
        firstSectionArrow = findViewById(R.id.f_arrow);
        firstSectionList = findViewById(R.id.f_list);

        secondSectionHeader = findViewById(R.id.s_header);
        secondSectionTitle = findViewById(R.id.s_txt_title);
        secondSectionArrow = findViewById(R.id.s_arrow);
        secondSectionList = findViewById(R.id.s_list);

        sliderHeader = findViewById(R.id.slider_header);
        sliderTitle = findViewById(R.id.slider_title);
        sliderArrow = findViewById(R.id.slider_arrow);
        sliderValueLabel = findViewById(R.id.slider_value_label);
        sliderContainer = findViewById(R.id.slider_container);
        valueSeekBar = findViewById(R.id.value_seek_bar);
        minValueLabel = findViewById(R.id.min_value_label);
        maxValueLabel = findViewById(R.id.max_value_label);

        thirdSectionHeader = findViewById(R.id.t_header);
        thirdSectionTitle = findViewById(R.id.t_txt_title);
        thirdSectionArrow = findViewById(R.id.t_arrow);
        thirdSectionList = findViewById(R.id.t_list);

        fourthSectionHeader = findViewById(R.id.fo_header);
        fourthSectionTitle = findViewById(R.id.fo_txt_title);
        fourthSectionArrow = findViewById(R.id.fo_arrow);
        fourthSectionList = findViewById(R.id.fo_list);

        applyButton = findViewById(R.id.apply_round_btn);

        resetButton = findViewById(R.id.reset_round_btn);

        // The title style goes to all five section titles. The button style goes to the two
        // buttons and the three slider labels.
        ViewStyler.applyTitleStyle(
                getApplicationContext(),
                ViewStyler.titleStyle,
                firstSectionTitle,
                secondSectionTitle,
                sliderTitle,
                thirdSectionTitle,
                fourthSectionTitle
        );

        ViewStyler.applyButtonStyle(
                getApplicationContext(),
                applyButton,
                minValueLabel,
                maxValueLabel,
                resetButton,
                sliderValueLabel
        );

    }

    /**
     * Reads the mode before attaching listeners, then wires apply, the four lists, the slider and
     * reset.
     */
    @Override
    protected void setupListeners() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves the default false, meaning the recipe guide slot.
            isMyRecipes = intent.getBooleanExtra("isMy", false);
        }
        Logger.debug("isMy:" + isMyRecipes);

        initApplyButton();

        initFirstSection();
        initSecondSection();
        initSliderSection();
        initThirdSection();
        initFourthSection();
        initResetButton();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means events only arrive while the
        // screen is visible. A reply that comes in while it is stopped is not delivered; its data
        // is shown here on the next start, which also ends the loading state.
        EventBusRegistry.register(this);
        // TextUtils.isEmpty treats null and an empty string alike, so either state triggers a
        // fetch and shows loading until a ResultEvent arrives.
        if (android.text.TextUtils.isEmpty(RecipeCache.getInstance().getRecipeFilter())) {
            setLoading(true);
            ApiClient.getInstance().fetchRecipeMeta();
        } else {
            setLoading(false);
            refreshFilterViews();
        }
    }

    @Override
    protected void onStop() {
        // Unregistering before super.onStop stops event delivery to this screen once it is no
        // longer visible.
        EventBusRegistry.unregister(this);
        super.onStop();
    }

    /**
     * Delivered on the main thread, so the handler can update views directly. Loading ends
     * whatever the outcome.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResultEvent event) {
        setLoading(false);
        // Code "0" is treated as success and fills the views from the cache. Any other code shows
        // the event's message as a toast and leaves the lists as they were.
        if (event.code.equals("0")) {
            refreshFilterViews();
        } else {
            ToastUtil.show(getApplicationContext(), event.message);
        }
    }

}
