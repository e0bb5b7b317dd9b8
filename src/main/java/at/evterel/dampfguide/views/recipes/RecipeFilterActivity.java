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

import b2.BaseActivity;

import java.util.ArrayList;

import l1.ConnectionUtils;
import l1.FontUtils;
import l1.Logger;
import l1.EventBusUtils;
import l1.MessageUtils;

import m1.MessageEvent;

import o1.FilterManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import p1.SyncManager;

import r1.AppDataStore;

import s1.AdditionalItem;
import s1.CategoryItem;
import s1.EffortItem;
import s1.PrepareTimeItem;

import t1.RecipeFilter;

import z0.AdditionalAdapter;
import z0.CategoryAdapter;
import z0.EffortAdapter;
import z0.PrepareTimeAdapter;

/**
 * Screen for choosing recipe filters by category, additional items, calories, effort and
 * preparation time. The result is stored in FilterManager for either all recipes or the user's own
 * recipes.
 */
public class RecipeFilterActivity extends BaseActivity {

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

    private CategoryAdapter categoryAdapter;
    private AdditionalAdapter additionalAdapter;
    private EffortAdapter effortAdapter;
    private PrepareTimeAdapter prepareTimeAdapter;

    private boolean isMyRecipes = false;


    @Override
    protected int getLayoutId() {
        return R.layout.recipe_filter_view;
    }

    @Override
    protected void findViews() {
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
        FontUtils.applyFont(getApplicationContext(), FontUtils.TITLE_FONT,
                categoryTitleText, additionalTitleText, caloriesTitleText, effortTitleText, prepareTimeTitleText);

        // Toolbar button, slider labels, reset button and calorie readout use the default font;
        // section titles use the title font.
        FontUtils.applyDefaultFont(getApplicationContext(), toolbarTextButton,
                caloriesMinText, caloriesMaxText, resetButton, caloriesInfoText);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.str_filter);
    }

    @Override
    protected void setupScreen() {
        Intent intent = getIntent();
        if(intent!=null) {
            // The isMy extra chooses which filter slot in FilterManager this screen reads and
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
    public void onMessageEvent(MessageEvent event) {
        // Any reply ends the loading state, whether it is a success or an error.
        showLoading(false);

        // ist alles ok?
        if(event.code.equals("0")) {
            refreshUi();
        }
        // es ist ein fehler aufgetreten
        else {
            MessageUtils.showMessage(getApplicationContext(), event.message);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration comes before loadData so the completion event posted by SyncManager reaches
        // onMessageEvent.
        EventBusUtils.register(this);

        // wurden die daten bereits geladen?
        if(TextUtils.isEmpty(AppDataStore.getInstance().getFilterData())) {
            showLoading(true);
            // hol dir frische daten
            SyncManager.getInstance().loadData();
        }
        else {
            refreshUi();
        }
    }

    @Override
    protected void onStop() {
        // Events are only received between onStart and onStop. A load finishing while stopped is
        // picked up through the stored filter data on the next onStart.
        EventBusUtils.unregister(this);
        super.onStop();
    }


    // **************************************** private Methods ***********************************************************


    private void setupApplyButton() {
        toolbarTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Applying does nothing while offline; the screen stays open and no filter
                // changes.
                if(ConnectionUtils.isOffline()) return;

                // create filter recipe condition
                RecipeFilter condition = new RecipeFilter();

                // hol dir alle category-items die vom benutzer aktiviert wurden
                ArrayList<CategoryItem> categoryItems = new ArrayList<>();
                for(CategoryItem item : AppDataStore.getInstance().getCategoryItems()) {
                    if(item.isSelected()) {
                        categoryItems.add(item);
                    }
                }

                // hol dir alle additional-items die vom benutzer aktiviert wurden
                ArrayList<AdditionalItem> additionalItems = new ArrayList<>();
                for(AdditionalItem item : AppDataStore.getInstance().getAdditionalItems()) {
                    if(item.isSelected()) {
                        additionalItems.add(item);
                    }
                }

                // hol dir den kalorien wert
                final int calories = caloriesSeekBar.getProgress();

                // hol dir alle effort-items die vom benutzer aktiviert wurden
                ArrayList<EffortItem> effortItems = new ArrayList<>();
                for(EffortItem item : AppDataStore.getInstance().getEffortItems()) {
                    if(item.isSelected()) {
                        effortItems.add(item);
                    }
                }

                // hol dir alle preparetime-items die vom benutzer aktiviert wurden
                ArrayList<PrepareTimeItem> prepareTimeItems = new ArrayList<>();
                for(PrepareTimeItem item : AppDataStore.getInstance().getPrepareTimeItems()) {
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
                    condition.setAdditionals(additionalItems);
                    // This stores the slider offset, not absolute calories. refreshUi feeds it
                    // straight back into setProgress, so both sides must keep the same meaning.
                    condition.setCalories(calories);
                    condition.setEfforts(effortItems);
                    condition.setPrepareTimes(prepareTimeItems);

                    // ist isMy gesetzt?
                    if (isMyRecipes) {
                        FilterManager.getInstance().setMyRecipesFilter(condition);
                    } else {
                        FilterManager.getInstance().setRecipesFilter(condition);
                    }
                }
                else {
                    // reset all filter items
                    // ist isMy gesetzt?
                    if (isMyRecipes) {
                        FilterManager.getInstance().setMyRecipesFilter(null);
                    }
                    else {
                        FilterManager.getInstance().setRecipesFilter(null);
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
        categoryAdapter = new CategoryAdapter();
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
        additionalAdapter = new AdditionalAdapter();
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
                int caloriesMin = AppDataStore.getInstance().getCalorieRange().getMinCalories();
                // Shows the absolute value, min plus offset; progress 0 shows exactly the minimum.
                caloriesInfoText.setText(progress == 0 ?
                        getString(R.string.str_num_calories, String.valueOf(caloriesMin)) :
                        getString(R.string.str_num_calories, String.valueOf(caloriesMin + progress)));

                // store in value
                AppDataStore.getInstance().getCalorieRange().setSelectedCalories(progress);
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
        effortAdapter = new EffortAdapter();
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
        prepareTimeAdapter = new PrepareTimeAdapter();
        prepareTimeListView.setAdapter(prepareTimeAdapter);
    }

    private void setupResetButton() {
        // setup reset action for button
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset is also ignored while offline.
                if(ConnectionUtils.isOffline()) return;
                resetFilters();
            }
        });
    }

    private void clearSelections() {
        //set the check in the lists
        ArrayList<CategoryItem> categoryItems = AppDataStore.getInstance().getCategoryItems();
        for(CategoryItem item : categoryItems) {
            item.setSelected(false); // deselect all items
        }

        ArrayList<AdditionalItem> additionalItems = AppDataStore.getInstance().getAdditionalItems();
        for(AdditionalItem item : additionalItems) {
            item.setSelected(false); // deselect all items
        }

        // move the calorie slider to the maximum calorie value
        int progressValue = AppDataStore.getInstance().getCalorieRange().getMaxCalories();
        caloriesSeekBar.setProgress(progressValue);

        ArrayList<EffortItem> effortItems = AppDataStore.getInstance().getEffortItems();
        for(EffortItem item : effortItems) {
            item.setSelected(false); // deselect all items
        }

        ArrayList<PrepareTimeItem> prepareTimeItems = AppDataStore.getInstance().getPrepareTimeItems();
        for(PrepareTimeItem item : prepareTimeItems) {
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
            FilterManager.getInstance().setMyRecipesFilter(null);
        } else {
            FilterManager.getInstance().setRecipesFilter(null);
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
        // Selection flags live on the shared item objects in AppDataStore. They are cleared first,
        // and only items in the stored filter are re-checked. Because onStart calls this every
        // time, choices that were never applied are dropped when the screen comes back.
        clearSelections();

        int caloriesMax = AppDataStore.getInstance().getCalorieRange().getMaxCalories();
        int caloriesMin = AppDataStore.getInstance().getCalorieRange().getMinCalories();

        // show the calorie range
        caloriesMaxText.setText(getString(R.string.str_num_calories, String.valueOf(caloriesMax)));
        caloriesMinText.setText(getString(R.string.str_num_calories, String.valueOf(caloriesMin)));

        // calculate max progress and - of course - set current one
        caloriesSeekBar.setMax(caloriesMax - caloriesMin);
        caloriesSeekBar.setProgress(caloriesMax - caloriesMin);

        // set the check in the lists
        RecipeFilter condition = FilterManager.getInstance().getRecipesFilter();
        if (isMyRecipes){
            condition = FilterManager.getInstance().getMyRecipesFilter();
        }

        if(condition != null) {

            Logger.d("condition.getCategory():" + condition.getCategories().size());
            try {
                // restore the stored calorie value
                int progressValue = condition.getCalories();
                // The stored offset replaces the far-end default set just above. It only matches
                // the same calorie point while min and max are unchanged since the filter was
                // saved.
                caloriesSeekBar.setProgress(progressValue);

            } catch(NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // A list is skipped while its adapter has not been created yet.
        if(categoryAdapter != null) {
            ArrayList<CategoryItem> categoryItems = AppDataStore.getInstance().getCategoryItems();
            if(condition != null) {
                for (CategoryItem item : categoryItems) {
                    for (CategoryItem categoryItem : condition.getCategories()) {
                        // Items are matched by id rather than by reference, because the filter's
                        // items may be different instances from those in AppDataStore. Each list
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
            ArrayList<AdditionalItem> additionalItems = AppDataStore.getInstance().getAdditionalItems();
            if(condition != null) {
                for (AdditionalItem item : additionalItems) {
                    for (AdditionalItem additionalItem : condition.getAdditionals()) {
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
            ArrayList<EffortItem> effortItems = AppDataStore.getInstance().getEffortItems();
            if(condition != null) {
                for (EffortItem item : effortItems) {
                    for (EffortItem additionalItem : condition.getEfforts()) {
                        if (item.getId().equals(additionalItem.getId())) {
                            item.setSelected(true); // select item
                        }
                    }
                }
            }
            effortAdapter.setItems(effortItems); // set data
        }

        if(prepareTimeAdapter != null) {
            // init prepare time list
            ArrayList<PrepareTimeItem> prepareTimeItems = AppDataStore.getInstance().getPrepareTimeItems();
            if(condition != null) {
                for (PrepareTimeItem item : prepareTimeItems) {
                    for (PrepareTimeItem additionalItem : condition.getPrepareTimes()) {
                        if (item.getId().equals(additionalItem.getId())) {
                            item.setSelected(true); // select item
                        }
                    }
                }
            }
            prepareTimeAdapter.setItems(prepareTimeItems); // set data
        }
    }
}
