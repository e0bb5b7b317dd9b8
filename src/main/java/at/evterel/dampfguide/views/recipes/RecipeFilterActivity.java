package at.evterel.dampfguide.views.recipes;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import at.evterel.dampfguide.R;

import ui.GuideBaseActivity;

import java.util.ArrayList;

import util.ClickGuard;
import util.ViewStyler;
import util.Logger;
import util.EventBusRegistry;
import util.ToastUtil;

import event.ResultEvent;

import app.session.SessionManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.api.ApiClient;

import cache.RecipeCache;

import app.recipe.Allergen;
import app.recipe.Category2;
import app.recipe.DifficultyLevel;
import app.recipe.SelectableOption;

import app.recipe2.RecipeCollection;

import app.ui.list.ChoiceAdapter;
import app.ui.list.IconToggleAdapter;
import app.ui.list.SingleChoiceAdapter;
import app.ui.list.ThumbToggleAdapter;

/**
 * Screen for choosing recipe filters by category, additional items, calories, effort and
 * preparation time. The result is stored in SessionManager for either all recipes or the user's own
 * recipes.
 */
public class RecipeFilterActivity extends GuideBaseActivity {

    private TextView toolbarTextButton;
    private RelativeLayout categoryTitleView;
    private TextView categoryTitleText;
    private ImageView categoryChevronImage;
    private RecyclerView categoryListView;
    private RelativeLayout additionalTitleView;
    private TextView additionalTitleText;
    private ImageView additionalChevronImage;
    private RecyclerView additionalListView;
    private RelativeLayout caloriesTitleView;
    private TextView caloriesTitleText;
    private ImageView caloriesChevronImage;
    private TextView caloriesInfoText;
    private FrameLayout caloriesInfoContainer;
    private SeekBar caloriesSeekBar;
    private TextView caloriesMinText;
    private TextView caloriesMaxText;
    private RelativeLayout effortTitleView;
    private TextView effortTitleText;
    private ImageView effortChevronImage;
    private RecyclerView effortListView;
    private RelativeLayout prepareTimeTitleView;
    private TextView prepareTimeTitleText;
    private ImageView prepareTimeChevronImage;
    private RecyclerView prepareTimeListView;
    private TextView resetButton;

    private ThumbToggleAdapter categoryAdapter;
    private IconToggleAdapter additionalAdapter;
    private SingleChoiceAdapter effortAdapter;
    private ChoiceAdapter prepareTimeAdapter;

    private boolean isMyRecipes = false;


    @Override
    protected int getLayoutResId() {
        return R.layout.recipe_filter_view;
    }

    @Override
    protected void initData() {
        toolbarTextButton = findViewById(R.id.view_actionbar_tool_text_btn);
        categoryTitleView = findViewById(R.id.recipe_filter_view_category_title_view);
        categoryTitleText = findViewById(R.id.recipe_filter_view_category_title_text);
        categoryChevronImage = findViewById(R.id.recipe_filter_view_category_chevron_image);
        categoryListView = findViewById(R.id.recipe_filter_view_category_list_view);
        additionalTitleView = findViewById(R.id.recipe_filter_view_additional_title_view);
        additionalTitleText = findViewById(R.id.recipe_filter_view_additional_title_text);
        additionalChevronImage = findViewById(R.id.recipe_filter_view_additional_chevron_image);
        additionalListView = findViewById(R.id.recipe_filter_view_additional_list_view);
        caloriesTitleView = findViewById(R.id.recipe_filter_view_calories_title_view);
        caloriesTitleText = findViewById(R.id.recipe_filter_view_calories_title_text);
        caloriesChevronImage = findViewById(R.id.recipe_filter_view_calories_chevron_image);
        caloriesInfoText = findViewById(R.id.recipe_filter_view_calories_info_text);
        caloriesInfoContainer = findViewById(R.id.recipe_filter_view_calories_info_container);
        caloriesSeekBar = findViewById(R.id.recipe_filter_view_calories_seekbar);
        caloriesMinText = findViewById(R.id.recipe_filter_view_calories_min_text);
        caloriesMaxText = findViewById(R.id.recipe_filter_view_calories_max_text);
        effortTitleView = findViewById(R.id.recipe_filter_view_effort_title_view);
        effortTitleText = findViewById(R.id.recipe_filter_view_effort_title_text);
        effortChevronImage = findViewById(R.id.recipe_filter_view_effort_chevron_image);
        effortListView = findViewById(R.id.recipe_filter_view_effort_list_view);
        prepareTimeTitleView = findViewById(R.id.recipe_filter_view_prepare_time_title_view);
        prepareTimeTitleText = findViewById(R.id.recipe_filter_view_prepare_time_title_text);
        prepareTimeChevronImage = findViewById(R.id.recipe_filter_view_prepare_time_chevron_image);
        prepareTimeListView = findViewById(R.id.recipe_filter_view_prepare_time_list_view);
        resetButton = findViewById(R.id.recipe_filter_view_reset_btn);

        // set fonts
        ViewStyler.applyFont(getApplicationContext(), ViewStyler.TITLE_FONT,
                categoryTitleText, additionalTitleText, caloriesTitleText, effortTitleText, prepareTimeTitleText);

        // Toolbar button, slider labels, reset button and calorie readout use the default font;
        // section titles use the title font.
        ViewStyler.applyDefaultFont(getApplicationContext(), toolbarTextButton,
                caloriesMinText, caloriesMaxText, resetButton, caloriesInfoText);
    }

    @Override
    protected String getHeaderTitle() {
        return getString(R.string.str_filter);
    }

    @Override
    protected void setupListeners() {
        Intent intent = getIntent();
        if(intent!=null) {
            // The isMy extra chooses which filter slot in SessionManager this screen reads and
            // writes. Without it the general recipes filter is used.
            isMyRecipes = intent.getBooleanExtra("isMy", false);
        }

        Logger.d("isMy:" + isMyRecipes);

        setupApplyButton();
        setupCategoryList();
        setupAdditionalList();
        setupCaloriesSlider();
        setupEffortList();
        setupPrepareTimeList();
        setupResetButton();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResultEvent event) {
        // Any reply ends the loading state, whether it is a success or an error.
        showLoading(false);

        // ist alles ok?
        if(event.code.equals("0")) {
            refreshUi();
        }
        // es ist ein fehler aufgetreten
        else {
            ToastUtil.showMessage(getApplicationContext(), event.message);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration comes before loadData so the completion event of the meta load reaches
        // onMessageEvent.
        EventBusRegistry.register(this);

        // wurden die daten bereits geladen?
        if(TextUtils.isEmpty(RecipeCache.getInstance().getRecipeFilter())) {
            showLoading(true);
            // hol dir frische daten
            ApiClient.getInstance().fetchRecipeMeta();
        }
        else {
            // a load that finished while the screen was stopped left the loading state on
            showLoading(false);
            refreshUi();
        }
    }

    @Override
    protected void onStop() {
        // Events are only received between onStart and onStop. A load finishing while stopped is
        // picked up through the stored filter data on the next onStart.
        EventBusRegistry.unregister(this);
        super.onStop();
    }


    // **************************************** private Methods ***********************************************************


    private void setupApplyButton() {
        toolbarTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A second tap within the click interval does nothing; the screen stays open and no filter
                // changes.
                if(ClickGuard.isBlocked()) return;

                // create filter recipe condition
                RecipeCollection condition = new RecipeCollection();

                // hol dir alle category-items die vom benutzer aktiviert wurden
                ArrayList<Category2> categoryItems = new ArrayList<>();
                for(Category2 item : RecipeCache.getInstance().getCategories()) {
                    if(item.isSelected()) {
                        categoryItems.add(item);
                    }
                }

                // hol dir alle additional-items die vom benutzer aktiviert wurden
                ArrayList<Allergen> additionalItems = new ArrayList<>();
                for(Allergen item : RecipeCache.getInstance().getAllergens()) {
                    if(item.isSelected()) {
                        additionalItems.add(item);
                    }
                }

                // hol dir den kalorien wert
                final int calories = caloriesSeekBar.getProgress();

                // hol dir alle effort-items die vom benutzer aktiviert wurden
                ArrayList<DifficultyLevel> effortItems = new ArrayList<>();
                for(DifficultyLevel item : RecipeCache.getInstance().getDifficultyLevels()) {
                    if(item.isSelected()) {
                        effortItems.add(item);
                    }
                }

                // hol dir alle preparetime-items die vom benutzer aktiviert wurden
                ArrayList<SelectableOption> prepareTimeItems = new ArrayList<>();
                for(SelectableOption item : RecipeCache.getInstance().getSelectableOptions()) {
                    if(item.isSelected()) {
                        prepareTimeItems.add(item);
                    }
                }

                // wurde irgendetwas aktiviert?
                if (categoryItems.size() > 0 ||
                        additionalItems.size() > 0 ||
                        calories < caloriesSeekBar.getMax() ||
                        effortItems.size() > 0 ||
                        prepareTimeItems.size() > 0) {

                    condition.setCategories(categoryItems);
                    condition.setAllergens(additionalItems);
                    // This stores absolute calories, minimum plus the slider offset; refreshUi
                    // takes the minimum off again for setProgress.
                    condition.setMaxCalories(RecipeCache.getInstance().getSliderRange().getMinCalories() + calories);
                    condition.setDifficultyLevels(effortItems);
                    condition.setPreparationTimes(prepareTimeItems);

                    // ist isMy gesetzt?
                    if (isMyRecipes) {
                        SessionManager.getInstance().setSteamingGuide(condition);
                    } else {
                        SessionManager.getInstance().setRecipeGuide(condition);
                    }
                }
                else {
                    // reset all filter items
                    // ist isMy gesetzt?
                    if (isMyRecipes) {
                        SessionManager.getInstance().setSteamingGuide(null);
                    }
                    else {
                        SessionManager.getInstance().setRecipeGuide(null);
                    }
                }

                // endlich alle anderen aktualisieren, die die filter nutzen
                setResult(Activity.RESULT_OK);
                closeScreen();
            }
        });
    }

    private void setupCategoryList() {
        //pfeil actions
        categoryTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSection(categoryListView, categoryChevronImage);
            }
        });

        // create recycler adapter
        categoryListView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        ((SimpleItemAnimator) categoryListView.getItemAnimator()).setSupportsChangeAnimations(false);
        categoryAdapter = new ThumbToggleAdapter();
        categoryListView.setAdapter(categoryAdapter);
    }

    private void setupAdditionalList() {
        //pfeil actions
        additionalTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSection(additionalListView, additionalChevronImage);
            }
        });

        // create recycler adapter
        additionalListView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        ((SimpleItemAnimator) additionalListView.getItemAnimator()).setSupportsChangeAnimations(false);
        additionalAdapter = new IconToggleAdapter();
        additionalListView.setAdapter(additionalAdapter);
    }

    private void setupCaloriesSlider() {
        //pfeil actions
        caloriesTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSection(caloriesInfoContainer, caloriesChevronImage);
            }
        });

        // add scroll listener
        caloriesSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // calculate new calorie count
                int caloriesMin = RecipeCache.getInstance().getSliderRange().getMinCalories();
                // Shows the absolute value, min plus offset; progress 0 shows exactly the minimum.
                caloriesInfoText.setText(progress == 0 ?
                        getString(R.string.str_num_calories, String.valueOf(caloriesMin)) :
                        getString(R.string.str_num_calories, String.valueOf(caloriesMin + progress)));

                // store in value
                RecipeCache.getInstance().getSliderRange().setSelectedCalories(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void setupEffortList() {
        //pfeil actions
        effortTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSection(effortListView, effortChevronImage);
            }
        });

        // create recycler adapter
        effortListView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        ((SimpleItemAnimator) effortListView.getItemAnimator()).setSupportsChangeAnimations(false);
        effortAdapter = new SingleChoiceAdapter();
        effortListView.setAdapter(effortAdapter);
    }

    private void setupPrepareTimeList() {
        //pfeil actions
        prepareTimeTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSection(prepareTimeListView, prepareTimeChevronImage);
            }
        });

        // create recycler adapter
        prepareTimeListView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        ((SimpleItemAnimator) prepareTimeListView.getItemAnimator()).setSupportsChangeAnimations(false);
        prepareTimeAdapter = new ChoiceAdapter();
        prepareTimeListView.setAdapter(prepareTimeAdapter);
    }

    private void setupResetButton() {
        // setup reset action for button
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A second tap within the click interval is ignored.
                if(ClickGuard.isBlocked()) return;
                resetFilters();
            }
        });
    }

    private void clearSelections() {
        //set the check in the lists
        ArrayList<Category2> categoryItems = RecipeCache.getInstance().getCategories();
        for(Category2 item : categoryItems) {
            item.setSelected(false); // deselect all items
        }

        ArrayList<Allergen> additionalItems = RecipeCache.getInstance().getAllergens();
        for(Allergen item : additionalItems) {
            item.setSelected(false); // deselect all items
        }

        // move the calorie slider to the maximum calorie value
        int progressValue = RecipeCache.getInstance().getSliderRange().getMaxCalories();
        caloriesSeekBar.setProgress(progressValue);

        ArrayList<DifficultyLevel> effortItems = RecipeCache.getInstance().getDifficultyLevels();
        for(DifficultyLevel item : effortItems) {
            item.setSelected(false); // deselect all items
        }

        ArrayList<SelectableOption> prepareTimeItems = RecipeCache.getInstance().getSelectableOptions();
        for(SelectableOption item : prepareTimeItems) {
            item.setSelected(false); // deselect all items
        }
    }

    /**
     * Clears every selection, drops the stored filter for the current slot, then redraws. The
     * slider ends at its far end, meaning no calorie limit.
     */
    private void resetFilters() {

        clearSelections();

        // reset filter object in the manager
        if (isMyRecipes) {
            SessionManager.getInstance().setSteamingGuide(null);
        } else {
            SessionManager.getInstance().setRecipeGuide(null);
        }

        refreshUi();
    }

    /**
     * A collapsed section shows the open chevron and an expanded one shows the close chevron, so
     * the icon always offers the next action.
     */
    private void toggleSection(View view, ImageView chevronImage) {
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
            chevronImage.setImageResource(R.mipmap.icon_chevron_open_view);
        }
        else {
            view.setVisibility(View.VISIBLE);
            chevronImage.setImageResource(R.mipmap.icon_chevron_close_view);
        }
    }

    private void refreshUi() {
        // Selection flags live on the shared item objects in RecipeCache. They are cleared first,
        // and only items in the stored filter are re-checked. Because onStart calls this every
        // time, choices that were never applied are dropped when the screen comes back.
        clearSelections();

        int caloriesMax = RecipeCache.getInstance().getSliderRange().getMaxCalories();
        int caloriesMin = RecipeCache.getInstance().getSliderRange().getMinCalories();

        // show the calorie range
        caloriesMaxText.setText(getString(R.string.str_num_calories, String.valueOf(caloriesMax)));
        caloriesMinText.setText(getString(R.string.str_num_calories, String.valueOf(caloriesMin)));

        // calculate max progress and - of course - set current one
        caloriesSeekBar.setMax(caloriesMax - caloriesMin);
        caloriesSeekBar.setProgress(caloriesMax - caloriesMin);

        // set the check in the lists
        RecipeCollection condition = SessionManager.getInstance().getRecipeGuide();
        if (isMyRecipes){
            condition = SessionManager.getInstance().getSteamingGuide();
        }

        if(condition != null) {

            Logger.d("condition.getCategory():" + condition.getCategories().size());
            try {
                // restore the stored calorie value
                int progressValue = condition.getMaxCalories();
                // The stored calories, as an offset above the minimum, replace the far-end default
                // set just above.
                caloriesSeekBar.setProgress(progressValue - caloriesMin);

            } catch(NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // A list is skipped while its adapter has not been created yet.
        if(categoryAdapter != null) {
            ArrayList<Category2> categoryItems = RecipeCache.getInstance().getCategories();
            if(condition != null) {
                for (Category2 item : categoryItems) {
                    for (Category2 categoryItem : condition.getCategories()) {
                        // Items are matched by id rather than by reference, because the filter's
                        // items may be different instances from those in RecipeCache. Each list
                        // is compared against each filter list, so the cost is the product of both
                        // sizes.
                        if (item.getId().equals(categoryItem.getId())) {
                            item.setSelected(true); // select item
                        }
                    }
                }
            }
            categoryAdapter.setItems(categoryItems); // set data
        }

        if(additionalAdapter != null) {
            // init additional list
            ArrayList<Allergen> additionalItems = RecipeCache.getInstance().getAllergens();
            if(condition != null) {
                for (Allergen item : additionalItems) {
                    for (Allergen additionalItem : condition.getAllergens()) {
                        if (item.getId().equals(additionalItem.getId())) {
                            item.setSelected(true); // select item
                        }
                    }
                }
            }
            additionalAdapter.setItems(additionalItems); // set data
        }

        if(effortAdapter != null) {
            // init effort list
            ArrayList<DifficultyLevel> effortItems = RecipeCache.getInstance().getDifficultyLevels();
            if(condition != null) {
                for (DifficultyLevel item : effortItems) {
                    for (DifficultyLevel additionalItem : condition.getDifficultyLevels()) {
                        if (item.getKey().equals(additionalItem.getKey())) {
                            item.setSelected(true); // select item
                        }
                    }
                }
            }
            effortAdapter.setItems(effortItems); // set data
        }

        if(prepareTimeAdapter != null) {
            // init prepare time list
            ArrayList<SelectableOption> prepareTimeItems = RecipeCache.getInstance().getSelectableOptions();
            if(condition != null) {
                for (SelectableOption item : prepareTimeItems) {
                    for (SelectableOption additionalItem : condition.getPreparationTimes()) {
                        if (item.getKey().equals(additionalItem.getKey())) {
                            item.setSelected(true); // select item
                        }
                    }
                }
            }
            prepareTimeAdapter.setItems(prepareTimeItems); // set data
        }
    }
}
