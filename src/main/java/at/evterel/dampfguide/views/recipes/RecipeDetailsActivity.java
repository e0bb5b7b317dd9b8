/*
 * Shows a recipe's details as a five-page tabbed screen. Its pages are fragments that
 * RecipePagerAdapter builds once and keeps in fields, so the activity can push the recipe, a note
 * or a picked image into them. setupListeners reads the recipe from the SessionManager singleton,
 * builds the pager and tabs, labels and tints the tabs, and creates the image picker whose
 * callback feeds deliverImage. The tab listener tracks currentTab, sends a tracking event per tab
 * and rewires the header's close and menu buttons, which act as add-photo and edit-note only on
 * the overview page. The cooking guide tab opens a separate activity instead of changing page, and
 * shopping list and picker results return through onActivityResult.
 */
package at.evterel.dampfguide.views.recipes;

import util.ClickGuard;
import util.Logger;
import util.ToastUtil;
import util.ViewStyler;

import app.media.ImagePickerHelper;
import app.recipe.Recipe2;
import app.recipe.detail.RecipeDetailsFragment;
import app.recipe.detail.RecipeIngredientsFragment;
import app.recipe.detail.RecipeInfoFragment;
import app.recipe.detail.RecipeReviewsFragment;
import app.session.SessionManager;
import analytics.TrackingManager;
import ui.GuideBaseActivity;
import ui.GuideBaseFragment;
import ui.GuideFragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import at.evterel.dampfguide.R;
import at.evterel.dampfguide.atlibrary.NoSwipeViewPager;
import at.evterel.dampfguide.views.shoppinglist.ShoppingListActivity;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.google.android.material.tabs.TabLayout;

public class RecipeDetailsActivity extends GuideBaseActivity {
    private TabLayout tabLayout;
    private NoSwipeViewPager viewPager;
    private BottomSheetLayout bottomSheetLayout = null;

    /**
     * Read from the session in setupListeners; the tab handlers call recipe.getName() without a
     * null check, so it must be set before any tab is selected.
     */
    private Recipe2 recipe = null;
    private RecipePagerAdapter pagerAdapter;
    /**
     * The page fields start null and are filled only when RecipePagerAdapter first builds that
     * page, so every use outside the adapter checks for null first.
     */
    private RecipeDetailsFragment overviewFragment;
    private RecipeInfoFragment stepByStepFragment;
    private RecipeIngredientsFragment preparationsFragment;
    private GuideFragment cookingGuideFragment;
    private RecipeReviewsFragment communityFragment;
    private ImagePickerHelper imagePicker = null;

    /**
     * Chooses which fragment deliverImage hands the next picked image to; the initial -1 matches
     * no case, so an image arriving before setImageSource is called is dropped.
     */
    private int imageSource = -1;
    private AlertDialog editNoteDialog = null;
    /**
     * Index of the page actually shown; the cooking guide branch never stores into it, so after
     * that tab is tapped it still holds the page the pager returns to.
     */
    private int currentTab = 0;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_recipe_details;
    }

    @Override
    protected String getHeaderTitle() {
        return getString(R.string.recipe_details_title);
    }

    @Override
    protected void initData() {
        // bottomSheetLayout is later handed to ImagePickerHelper in setupListeners, which uses it
        // to show its choices.
        bottomSheetLayout = findViewById(R.id.recipe_details_bottom_sheet);
        tabLayout = findViewById(R.id.recipe_details_tab_layout);
        viewPager = findViewById(R.id.recipe_details_view_pager);
    }

    @Override
    protected void setupListeners() {
        // Runs while currentTab still has its initial 0, so the header buttons start out as
        // add-photo and edit-note for the overview page.
        this.updateNavigationButtons();

        // Read before the pager is built so the tab listener and the fragments' setRecipe calls
        // see this recipe.
        recipe = SessionManager.getInstance().getRecipe();

        this.setupViewPagerAndTabs();
        // Reset so the stored state matches the overview page that tintTabIcons moves the pager
        // to.
        currentTab = 0;
        this.tintTabIcons(0);

        // The picker's callback routes every chosen image through deliverImage, which uses
        // imageSource to pick the receiving fragment.
        imagePicker = new ImagePickerHelper(this, bottomSheetLayout);
        imagePicker.setListener((uri -> {
            deliverImage(uri);
        }));
    }

    public void selectCommunityTab() {
        // Index 4 is the community page in RecipePagerAdapter, and false switches without
        // animation; because the tabs are linked to the pager, tab 4 becomes selected too and the
        // listener's community branch runs.
        viewPager.setCurrentItem(4, false);
    }

    /**
     * Labels each tab and sets its icon, tinting the icon at selectedIndex with the brand colour
     * and the rest with the normal colour, then moves the pager to selectedIndex.
     */
    private void tintTabIcons(final int selectedIndex) {
        // Works only once the strip holds exactly the five tabs built from the adapter; any other
        // count leaves the tabs untouched and does not move the pager.
        if (tabLayout.getTabCount() != 5) return;

        // Posted so the loop runs after the TabLayout has laid out its tab views, whose container
        // is read through getChildAt(0).
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    View tabView = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i);
                    tabView.setScaleY(-1);

                    TabLayout.Tab tab = tabLayout.getTabAt(i);
                    // Default icon; case 0 only sets text, so the overview tab keeps this icon, as
                    // would any index past 4.
                    int iconId = R.mipmap.ic_tab_overview;

                    if (tab != null) {
                        switch (i) {
                            case 0: {
                                tab.setText(R.string.recipe_tab_overview);
                                break;
                            }
                            case 1: {
                                tab.setText(R.string.recipe_tab_brief_instructions);
                                iconId = R.mipmap.ic_tab_brief_instructions;
                                break;
                            }
                            case 2: {
                                tab.setText(R.string.recipe_tab_step_by_step);
                                iconId = R.mipmap.ic_tab_step_by_step;
                                break;
                            }
                            case 3: {
                                tab.setText(R.string.recipe_tab_cooking_guide);
                                iconId = R.mipmap.ic_tab_cooking_guide;
                                break;
                            }
                            case 4: {
                                tab.setText(R.string.recipe_tab_community);
                                iconId = R.mipmap.ic_tab_community;
                                break;
                            }
                        }

                        // The icon is set before tinting so that getIcon below returns the
                        // drawable just assigned.
                        tab.setIcon(iconId);

                        // Example: with selectedIndex 0, tab 0 gets brand_primary and tabs 1 to 4
                        // get tab_icon_normal.
                        if (selectedIndex == i) {
                            if (tab.getIcon() != null) {
                                tab.getIcon().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.brand_primary), PorterDuff.Mode.SRC_IN);
                            }
                        } else {
                            if (tab.getIcon() != null) {
                                tab.getIcon().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.tab_icon_normal), PorterDuff.Mode.SRC_IN);
                            }
                        }
                    }
                }

                // The pager moves 100 milliseconds after the labelling pass and without animation;
                // moving it selects the matching tab, so the listener's branch for that page runs
                // after the tabs are labelled.
                tabLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(selectedIndex, false);
                    }
                }, 100);
            }

        });
    }

    private void setupViewPagerAndTabs() {
        // Swiping is turned off, so pages change only through tab taps or setCurrentItem calls.
        viewPager.setPagingEnabled(false);

        // A limit of 5 with five pages keeps every built page alive, so the pager does not tear
        // down pages the activity still holds in its fields.
        this.viewPager.setOffscreenPageLimit(5);
        pagerAdapter = new RecipePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        this.tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getApplicationContext(), R.color.brand_primary));
        // Unselected labels use tab_text_normal and the selected label the brand colour, matching
        // the icon tints.
        this.tabLayout.setTabTextColors(ContextCompat.getColor(getApplicationContext(), R.color.tab_text_normal), ContextCompat.getColor(getApplicationContext(), R.color.brand_primary));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab.getIcon() != null) {
                    tab.getIcon().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.brand_primary), PorterDuff.Mode.SRC_IN);
                }
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                final int tabPosition = tab.getPosition();
                // The header title follows the tapped tab, even for the cooking guide tab that
                // leaves the pager where it was.
                updateTabTitle(tabPosition);
                if (tab.getIcon() != null) {
                    tab.getIcon().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.brand_primary), PorterDuff.Mode.SRC_IN);
                }

                switch (tabPosition) {
                    case 0: {
                        // Each tab sends its own event name together with the recipe's name.
                        TrackingManager.getInstance().sendEventWithParams("Recipe_Overview_Opened", recipe.getName());
                        currentTab = 0;
                        break;
                    }
                    case 1: {
                        TrackingManager.getInstance().sendEventWithParams("Recipe_Preparations_Opened", recipe.getName());
                        currentTab = 1;
                        if (preparationsFragment != null) {
                            // The fragment gets the current recipe every time its tab is chosen,
                            // not only when it is built.
                            preparationsFragment.setRecipe(recipe);
                        }
                        break;
                    }
                    case 2: {
                        TrackingManager.getInstance().sendEventWithParams("Recipe_Step_By_Step_Opened", recipe.getName());
                        currentTab = 2;
                        if (stepByStepFragment != null) {
                            stepByStepFragment.setRecipe(recipe);
                        }
                        break;
                    }
                    case 3: {
                        // The cooking guide opens as its own screen, so the pager stays on the current tab
                        viewPager.setCurrentItem(currentTab, false);

                        // Only logged-in users reach the guide; others get a toast and stay on the
                        // previous page.
                        if (SessionManager.getInstance().isLoggedIn()) {
                            TrackingManager.getInstance().sendEventWithParams("Recipe_Cooking_Guide_Opened", recipe.getName());
                            RecipeDetailsActivity.this.startGuideActivity();
                        } else {
                            ToastUtil.show(getApplicationContext(), R.string.login_required);
                        }
                        break;
                    }
                    case 4: {
                        currentTab = 4;
                        TrackingManager.getInstance().sendEventWithParams("Recipe_Community_Opened", recipe.getName());
                        if (communityFragment != null) {
                            communityFragment.setRecipe(recipe);
                        }
                        break;
                    }
                }

                // The cooking guide branch leaves currentTab unchanged, so this follows the page
                // still shown; tapping the guide from the overview keeps the add-photo and
                // edit-note buttons wired.
                if (currentTab == 0) {
                    if (closeButton != null) {
                        closeButton.setImageResource(R.mipmap.ic_add_photo);
                        closeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (ClickGuard.isTooFast()) return;

                                // Mirrors the add-photo handler in updateNavigationButtons.
                                if (null != overviewFragment && overviewFragment.canAddPhoto()) {
                                    RecipeDetailsActivity.this.setImageSource(0);
                                } else {
                                    ToastUtil.show(getApplicationContext(), R.string.photo_limit_reached);
                                }
                            }
                        });
                    }
                    // A missing menu button ends the listener here, after the close button has
                    // already been handled.
                    if (menuButton == null) return;
                    menuButton.setImageResource(R.mipmap.ic_edit_note);

                    menuButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ClickGuard.isTooFast()) return;

                            RecipeDetailsActivity.this.showEditNoteDialog();
                        }
                    });
                } else {
                    // On every other page both buttons are blanked with a transparent image and
                    // lose their click handlers.
                    if (closeButton != null) {
                        closeButton.setImageResource(android.R.color.transparent);
                        closeButton.setOnClickListener(null);
                    }
                    if (menuButton == null) return;
                    menuButton.setImageResource(android.R.color.transparent);
                    menuButton.setOnClickListener(null);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getIcon() != null) {
                    // Removing the filter lets the drawable show its own colours until a selection
                    // or tintTabIcons tints it again.
                    tab.getIcon().setColorFilter(null);
                }
            }
        });
        // Linking the tabs to the pager rebuilds them from the adapter, whose titles are null, so
        // labels and icons come only from tintTabIcons.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Sets the header buttons for currentTab; unlike the tab listener, it also switches their
     * clickability on or off.
     */
    private void updateNavigationButtons() {
        if (currentTab == 0) {
            if (closeButton != null) {
                closeButton.setImageResource(R.mipmap.ic_add_photo);
                closeButton.setClickable(true);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap that ClickGuard.isTooFast rejects does nothing at all.
                        if (ClickGuard.isTooFast()) return;

                        // Image source 0 sends the picked image to overviewFragment, and only
                        // when that fragment allows another photo.
                        if (null != overviewFragment && overviewFragment.canAddPhoto()) {
                            RecipeDetailsActivity.this.setImageSource(0);
                        } else {
                            ToastUtil.show(getApplicationContext(), R.string.photo_limit_reached);
                        }
                    }
                });
            }

            if (menuButton == null) return;
            menuButton.setImageResource(R.mipmap.ic_edit_note);
            menuButton.setClickable(true);
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickGuard.isTooFast()) return;

                    RecipeDetailsActivity.this.showEditNoteDialog();
                }
            });
        } else {
            if (closeButton != null) {
                closeButton.setImageResource(android.R.color.transparent);
                closeButton.setClickable(false);
                closeButton.setOnClickListener(null);
            }
            if (menuButton == null) return;
            menuButton.setImageResource(android.R.color.transparent);
            menuButton.setClickable(false);
            menuButton.setOnClickListener(null);
        }
    }

    /**
     * Maps a page index to the header title; the overview shows the screen title rather than its
     * tab label, and an index outside 0 to 4 sets an empty title.
     */
    private void updateTabTitle(final int tabPosition) {
        String title = "";

        switch (tabPosition) {
            case 0: {
                title = getString(R.string.recipe_details_title);
                break;
            }
            case 1: {
                title = getString(R.string.recipe_tab_brief_instructions);
                break;
            }
            case 2: {
                title = getString(R.string.recipe_tab_step_by_step);
                break;
            }
            case 3: {
                title = getString(R.string.recipe_tab_cooking_guide);
                break;
            }
            case 4: {
                title = getString(R.string.recipe_tab_community);
                break;
            }
        }

        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Opens a dialog for editing the recipe's note with a live character count, and does nothing
     * when no recipe is loaded.
     */
    public void showEditNoteDialog() {
        if (recipe == null) return;

        // Inflated without a parent because the AlertDialog attaches it through setView.
        View layout = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.dialog_edit_note, null, false);
        ViewStyler.styleLayout(getApplicationContext(), layout);
        final EditText editText = layout.findViewById(R.id.edit_note_text);
        final TextView counterText = layout.findViewById(R.id.edit_note_counter);

        editText.setText(recipe.getNote());
        // The counter starts at the stored note's length and the watcher below updates it on every
        // edit; a note "abc" shows 3.
        counterText.setText(this.getString(R.string.edit_note_counter, String.valueOf(recipe.getNote().length())));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                counterText.setText(RecipeDetailsActivity.this.getString(R.string.edit_note_counter, String.valueOf(s.length())));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        editNoteDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.edit_note_title))
                .setView(layout)
                .setPositiveButton(R.string.dialog_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setIcon(R.mipmap.ic_edit_note).create();

        // Taps outside do not close the dialog; only cancel or dismissEditDialog do.
        editNoteDialog.setCanceledOnTouchOutside(false);
        editNoteDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The positive button exists once the dialog is shown; replacing its listener here
                // means tapping save no longer closes the dialog by itself.
                Button b = editNoteDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String noteText = editText.getText().toString();
                        // The note is written to the shared recipe and pushed to overviewFragment
                        // if that page exists.
                        recipe.setNote(noteText);

                        if (overviewFragment != null) {
                            overviewFragment.setNoteText(noteText);
                        }
                    }
                });
            }
        });
        editNoteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        // The styling below needs the shown dialog, since its title and buttons are looked up from
        // it.
        editNoteDialog.show();

        TextView textView = editNoteDialog.findViewById(android.R.id.message);
        TextView alertTitle = editNoteDialog.findViewById(R.id.alertTitle);

        if (alertTitle != null) {
            alertTitle.setAllCaps(true);
            alertTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dialog_title_text));
        }

        // button1 and button2 are the dialog's positive and negative buttons.
        Button b1 = editNoteDialog.findViewById(android.R.id.button1);
        Button b2 = editNoteDialog.findViewById(android.R.id.button2);

        ViewStyler.applyStyle(getApplicationContext(), ViewStyler.TITLE_STYLE, alertTitle);
        ViewStyler.styleDialog(getApplicationContext(), textView, b1, b2);
    }

    /**
     * Closes the note dialog from outside, and does nothing if it was never created.
     */
    public void dismissEditDialog() {
        Logger.d("dismissEditNoteDialog");

        if (editNoteDialog != null) {
            editNoteDialog.dismiss();
        }
    }

    /**
     * 0 routes the next picked image to overviewFragment and 1 to communityFragment.
     */
    public void setImageSource(int source) {
        // Stored before the picker is shown so the later callback knows which fragment receives
        // the image.
        imageSource = source;

        // Without a picker the source is still stored, but nothing is shown.
        if (imagePicker != null) {
            imagePicker.show();
        }
    }

    private void deliverImage(final Uri uri) {
        // Any source other than 0 or 1 drops the image; the source is not reset, so later images
        // go to the same fragment.
        switch (imageSource) {
            case 0: {
                if (overviewFragment != null) {
                    overviewFragment.addPhoto(uri);
                }
                break;
            }
            case 1: {
                if (this.communityFragment != null) {
                    communityFragment.addPhoto(uri);
                }
                break;
            }
        }
    }

    /**
     * Opens the cooking guide screen with a custom transition, while the pager stays on the page
     * the tab handler put it back to.
     */
    private void startGuideActivity() {
        Intent i = new Intent(getApplicationContext(), RecipeSteamGuideActivity.class);
        startActivity(i);
        this.overridePendingTransition(2130772029, 2130772036);
    }

    /**
     * Serves five fixed pages from fragments cached in the activity's fields rather than inside
     * the adapter.
     */
    private class RecipePagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fragmentManager;

        public RecipePagerAdapter(final FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Null titles leave all tab labelling to tintTabIcons.
            return null;
        }

        @Override
        public Fragment getItem(final int position) {
            return createFragment(position);
        }

        /**
         * Creates each fragment once and reuses it. Position 0 and any position not listed get
         * overviewFragment.
         */
        private Fragment createFragment(int position) {
            GuideBaseFragment fragment;

            if (position == 4) {
                if (null == communityFragment) {
                    communityFragment = new RecipeReviewsFragment();
                }
                fragment = communityFragment;
            } else if (position == 3) {
                if (null == cookingGuideFragment) {
                    cookingGuideFragment = new GuideFragment();
                }
                fragment = cookingGuideFragment;
            } else if (position == 2) {
                if (null == stepByStepFragment) {
                    stepByStepFragment = new RecipeInfoFragment();
                }
                fragment = stepByStepFragment;
            } else if (position == 1) {
                if (null == preparationsFragment) {
                    preparationsFragment = new RecipeIngredientsFragment();
                }
                fragment = preparationsFragment;
            } else {
                if (null == overviewFragment) {
                    overviewFragment = new RecipeDetailsFragment();
                }
                fragment = overviewFragment;
            }

            return fragment;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful return from the shopping list, started under 3245 by openShoppingList,
        // closes this screen; any other result, including an unsuccessful shopping-list return,
        // goes to the image picker.
        if (requestCode == 3245 && resultCode == RESULT_OK) {
            this.finishWithTransition();
        } else if (imagePicker != null) {
            imagePicker.handleActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // The picker is released before the activity's own teardown runs.
        if (imagePicker != null) {
            imagePicker.release();
        }

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only permission results with request code 3244 reach the picker, while the base class
        // receives every result.
        if (requestCode == 3244 && imagePicker != null) {
            imagePicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Opens the shopping list, marked as started from a recipe, under request code 3245 so
     * onActivityResult can close this screen when it returns RESULT_OK.
     */
    public void openShoppingList() {
        Intent i = new Intent(getApplicationContext(), ShoppingListActivity.class);
        i.putExtra("startFromRecipe", "1");
        startActivityForResult(i, 3245);
        this.overridePendingTransition(2130772028, 2130772031);
    }
}
