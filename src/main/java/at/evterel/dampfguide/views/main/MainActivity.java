/*
 * Runs the app's main menu screen. After its views are bound, a 3-second splash shimmer plays
 * while the drawer is locked; when the timer ends, the banner and menu button spring into place
 * and the end-side drawer is unlocked. Grid tiles and drawer menu items each open another screen
 * or an external link. On every start the screen clears the launcher badge, subscribes to
 * event-bus events, refreshes the profile header, starts data fetches and copies the billing
 * client's current purchases into SessionManager. BadgeEvent and ProfileUpdateEvent are delivered
 * on the main thread between onStart and onStop, and they update the badges and the profile
 * header.
 */
package at.evterel.dampfguide.views.main;

import util.ClickGuard;
import app.util.DateFormatter;
import util.DensityUtils;
import util.EventBusRegistry;
import util.Logger;
import util.PrefUtils;
import util.ToastUtil;
import util.ViewStyler;

import events.BadgeEvent;
import events.ProfileUpdateEvent;
import events.ThemeChangedEvent;

import app.api.ApiClient;
import app.api.PushTokenSender;

import cache.RecipeCache;

import billing.BillingSkus;

import listeners.OnItemClickListener;

import ui.GuideBaseActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.TrackingManager;

import app.media.ShareHelper;
import app.recipe2.ProgramSettings;
import app.recipe2.Subscription;
import app.session.SessionManager;
import app.ui.list.SettingsAdapter2;
import app.ui2.ThemeConstants;

import at.evterel.dampfguide.R;
import at.evterel.dampfguide.atlibrary.CircleImageView;
import at.evterel.dampfguide.views.cookbook.CookbookListActivity;
import at.evterel.dampfguide.views.features.OvenFeatureListActivity;
import at.evterel.dampfguide.views.info.ContactActivity;
import at.evterel.dampfguide.views.info.ImprintActivity;
import at.evterel.dampfguide.views.knowledge.KnowledgeCategoryListActivity;
import at.evterel.dampfguide.views.login.LoginRegisterActivity;
import at.evterel.dampfguide.views.news.NewsListActivity;
import at.evterel.dampfguide.views.profile.ProfileActivity;
import at.evterel.dampfguide.views.recipes.RecipeListActivity;
import at.evterel.dampfguide.views.recipes.filter.RecipeFilterListActivity;
import at.evterel.dampfguide.views.settings.SettingsActivity;
import at.evterel.dampfguide.views.shoppinglist.ShoppingListActivity;
import at.evterel.dampfguide.views.videos.VideoCategoryListActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.navigation.NavigationView;
import com.zhy.android.percent.support.PercentLinearLayout;
import com.zhy.android.percent.support.PercentRelativeLayout;

import org.greenrobot.eventbus.Subscribe;

import io.supercharge.shimmerlayout.ShimmerLayout;

import me.leolin.shortcutbadger.ShortcutBadger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends GuideBaseActivity
{
    //drawer
    private DrawerLayout drawerLayout;
    /**
     * Every view field here is bound by initData and stays null until then. setupListeners,
     * setupMenu and onStart use them without null checks, except the checks on drawerLayout and
     * shimmerLayout.
     */
    private NavigationView navigationView;
    private PercentRelativeLayout headerLayout;
    private View headerContainer;
    private View headerDivider;
    /**
     * The first to fourth icon and label pairs are bound to the news, recipes, knowledge and
     * recipe filter tile ids; initData uses only the labels, to give them the default font.
     */
    private ImageView firstIcon;
    private TextView firstLabel;
    private ImageView secondIcon;
    private TextView secondLabel;
    private ImageView thirdIcon;
    private TextView thirdLabel;
    private ImageView fourthIcon;
    private TextView fourthLabel;
    private View gridNewsButton;
    private View gridRecipesButton;
    private View gridKnowledgeButton;
    private View gridRecipeFilterButton;
    private View gridCookbookButton;
    private View gridVideoButton;
    private ShimmerLayout shimmerLayout;
    private PercentLinearLayout bannerLayout;
    private TextView bannerTitle;
    private TextView headerSubtitle;
    private TextView footerTitle;
    private ImageView burgerButton;

    /**
     * Time in milliseconds of the last back press that showed the exit hint. Starting at 0 means
     * the first press is compared against a gap far larger than 2000 ms, so it can only show the
     * hint.
     */
    private long lastBackPressTime = 0;

    /**
     * Set once by startSplashTimer and never reset to null, so the null check there lets the
     * splash countdown start at most once per activity instance; onDestroy cancels it.
     */
    private CountDownTimer splashTimer = null;

    /**
     * Each badge is visible only while its count is non-zero; updateBadgeCounts decides this.
     */
    private TextView newsBadge;
    private TextView recipesBadge;
    private TextView cookbookBadge;
    private CircleImageView profileImage;
    private TextView profileName;
    /**
     * Exactly one of profileContainer and loginButton is visible at a time; updateProfileHeader
     * chooses which one from the login state.
     */
    private TextView profileContainer;
    private TextView loginButton;
    private RecyclerView menuRecyclerView;
    private TextView versionText;

    /**
     * Arrow drawable shown on the menu button. Its progress follows the drawer's slide offset,
     * from 0 when closed to 1 when fully open.
     */
    private DrawerArrowDrawable burgerDrawable = null;
    /**
     * Created in setupMenu. The item click handler reads this adapter's items to turn a clicked
     * position into a mode.
     */
    private SettingsAdapter2 menuAdapter = null;


    @Override
    protected void initData() {
        // Casting each lookup assumes the layout holds views of these types; a different view type
        // at one of these ids throws ClassCastException here.
        drawerLayout = (DrawerLayout) findViewById(R.id.mainMenuLayout);
        navigationView = (NavigationView) findViewById(R.id.mainMenu);
        headerLayout = (PercentRelativeLayout) findViewById(R.id.mainHeaderContainer);
        headerContainer = findViewById(R.id.mainCustomHeader);
        headerDivider = findViewById(R.id.mainHeaderDivider);
        firstIcon = (ImageView) findViewById(R.id.mainNeswIcon);
        firstLabel = (TextView) findViewById(R.id.mainNeswText);
        secondIcon = (ImageView) findViewById(R.id.mainRecipesIcon);
        secondLabel = (TextView) findViewById(R.id.mainRecipesText);
        thirdIcon = (ImageView) findViewById(R.id.mainKnowledgeIcon);
        thirdLabel = (TextView) findViewById(R.id.mainKnowledgeText);
        fourthIcon = (ImageView) findViewById(R.id.mainRecipeFilterIcon);
        fourthLabel = (TextView) findViewById(R.id.mainRecipeFilterText);
        gridNewsButton = findViewById(R.id.mainNewsButton);
        gridRecipesButton = findViewById(R.id.mainRecipesButton);
        gridKnowledgeButton = findViewById(R.id.mainKnowledgeButton);
        gridRecipeFilterButton = findViewById(R.id.mainRecipeFilterButton);
        gridVideoButton = findViewById(R.id.mainRecipeListButton);
        gridCookbookButton = findViewById(R.id.mainCookbookButton);
        bannerLayout = (PercentLinearLayout) findViewById(R.id.mainBanner);
        bannerTitle = (TextView) findViewById(R.id.mainBannerText);
        shimmerLayout = (ShimmerLayout) findViewById(R.id.splashShimmer);
        headerSubtitle = (TextView) findViewById(R.id.mainHeaderText);
        footerTitle = (TextView)findViewById(R.id.mainFooterText);
        burgerButton = (ImageView) findViewById(R.id.mainMenuBtn);

        newsBadge = (TextView) findViewById(R.id.mainNewsBadge);
        recipesBadge = (TextView) findViewById(R.id.mainRecipesBadge);
        cookbookBadge = (TextView) findViewById(R.id.mainCookbookBadge);
        profileImage = (CircleImageView) findViewById(R.id.mainProfileImage);
        profileName = (TextView)findViewById(R.id.mainProfileText);
        profileContainer = (TextView)findViewById(R.id.profileContainer);
        loginButton = (TextView)findViewById(R.id.loginRegisterBtn);
        menuRecyclerView = (RecyclerView)findViewById(R.id.menuRecyclerView);
        versionText = (TextView)findViewById(R.id.versionName);


        ViewStyler.applyDefaultFont(getApplicationContext(), firstLabel, secondLabel, thirdLabel, fourthLabel, bannerTitle, headerSubtitle, footerTitle, profileContainer, loginButton);
        ViewStyler.applyFont(getApplicationContext(), ViewStyler.TITLE_FONT, profileName, versionText);
        // The profile name and version text take the current theme color here; onStart applies the
        // color again when a ThemeChangedEvent is pending.
        profileName.setTextColor(SettingsActivity.getThemeColor(getApplicationContext()));
        versionText.setTextColor(SettingsActivity.getThemeColor(getApplicationContext()));

    }

    @Override
    protected String getHeaderTitle() {
        return null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_mainmenu;
    }

    @Override
    protected void setupListeners()
    {
        // The drawer stays locked closed during the splash, so swiping cannot open it early.
        // unlockDrawer releases it when the 3000 ms timer finishes.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // Splash Shimmer
        shimmerLayout.setShimmerColor(ContextCompat.getColor(getApplicationContext(), R.color.dampfguide_primary));
        // The shimmer sweep lasts 3000 ms, the same length as the splash countdown that later
        // stops it.
        shimmerLayout.setShimmerAnimationDuration(3000);

        // burger button
        setupDrawer();

        bannerLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // consumes clicks so they do not reach the views below the banner
            }
        });

        // Tile handlers are attached here; setupMenu then fills the profile header and wires the
        // drawer list.
        setupGridClickListeners();

        setupMenu();


        if (shimmerLayout != null) {
            // The shimmer keeps running until the splash timer's onFinish stops it.
            shimmerLayout.startShimmerAnimation();
        }
        // startSplashTimer returns early if a timer already exists, so calling setupListeners
        // again does not restart the splash.
        startSplashTimer();

        versionText.setText("V 1.2.2");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BadgeEvent event)
    {
        // Requires a non-null status. Only events whose status is exactly "0" update the badges;
        // all others are ignored.
        if(event.status.equals("0")) {
            updateBadgeCounts(event.newsCount, event.recipeCount, event.userRecipeCount);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ProfileUpdateEvent event) {
        // Loading is cleared for every profile event, before the status check.
        setLoading(false);

        // The error toast appears for any status other than "0". The header is refreshed in both
        // cases.
        if(!event.status.equals("0")) {
            ToastUtil.showError(getApplicationContext(), event.message);
        }
        updateProfileHeader();
    }

    /**
     * Wires the menu button and the drawer toggle. The button opens and closes the drawer at the
     * END edge, the same edge onBackPressed checks.
     */
    private void setupDrawer()
    {
        burgerDrawable = new DrawerArrowDrawable(MainActivity.this);
        burgerDrawable.setDirection(1);
        burgerDrawable.setColor(ContextCompat.getColor(getApplicationContext(), R.color.dampfguide_icon));
        burgerButton.setImageDrawable(burgerDrawable);

        // The two string resources are the open and close descriptions the toggle constructor
        // takes. onDrawerOpened and onDrawerClosed only delegate to super; onDrawerSlide also
        // drives burgerDrawable.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.menu, R.string.dialog_cancel)
        {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset)
            {
                super.onDrawerSlide(drawerView, slideOffset);
                if (burgerDrawable != null) {
                    // Example: with the drawer half open, slideOffset is 0.5, so the icon is drawn
                    // halfway between the burger and the arrow.
                    burgerDrawable.setProgress(slideOffset);
                }
            }
        };
        burgerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.d("mainMenuBtn onclick");
                // The button works from state rather than remembering it: if the END drawer is
                // open it closes every drawer, otherwise it opens that one.
                if (drawerLayout != null) {
                    if(drawerLayout.isDrawerOpen(Gravity.END)) {
                        drawerLayout.closeDrawers();
                        Logger.d("mainMenuBtn close");
                    } else {
                        drawerLayout.openDrawer(Gravity.END);
                        Logger.d("mainMenuBtn open");
                    }
                }
            }
        });

        // Registering the toggle makes onDrawerSlide run whether the drawer moves by drag or by
        // the button. syncState sets the toggle's initial indicator state.
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
    }

    /**
     * Opens a new billing client connection on every call from onStart. Once setup reports
     * success, it queries one-time purchases and subscriptions and mirrors them into
     * SessionManager. Both queries call back asynchronously, so SessionManager changes after
     * onStart has returned.
     */
    private void queryPurchases()
    {
        Logger.d("start queryCachedPurchases");

        // query sale data
        BillingClient billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> purchases) {
                Logger.d("onPurchasesUpdated");
            }
        }).build();


        // connect to billing servers
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                String responseCode = String.valueOf(billingResult.getResponseCode());
                Logger.d("onBillingSetupFinished: " + responseCode);
                // 0 is the billing library's OK response code. For any other code nothing is
                // queried, and the purchase state stored earlier stays as it was.
                if(billingResult.getResponseCode() == 0) {
                    Logger.d("start query single Purchases");
                    // Each one-time purchase is saved under its first product id, with the shared
                    // SKU prefix removed wherever it occurs, together with its purchase token. A
                    // purchase with no product ids is saved under an empty id, because
                    // getFirstString returns "".
                    billingClient.queryPurchasesAsync("inapp", (billingResult1, PurchaseHistoryResponselist) -> {
                        for (final Purchase purchase : PurchaseHistoryResponselist) {
                                String sku = getFirstString(purchase.getSkus()).replace(BillingSkus.SKU_PREFIX, "");
                                SessionManager.getInstance().saveSinglePurchase(sku, purchase.getPurchaseToken());
                                Logger.d("singlePurchase oderID:" + purchase.getOrderId() + "; sku:" + purchase.getSkus() + "; PurchaseToken:" + purchase.getPurchaseToken());

                        }
                    });

                    // Subscription ids are compared as returned, without removing the prefix. The
                    // two flags record which of the monthly and yearly ids appeared in this
                    // result.
                    billingClient.queryPurchasesAsync("subs", (billingResult1, subsPurchasesList) -> {
                        Logger.d("subsPurchasesList: " + subsPurchasesList.size());
                        boolean monthlyPurchase = false;
                        boolean yearlyPurchase = false;
                        for (final Purchase purchase : subsPurchasesList) {
                            Logger.d("subs getPurchaseState: " + purchase.getPurchaseState());
                            // Only the monthly and yearly ids are saved; any other subscription id
                            // is logged by state alone and otherwise ignored.
                            if(BillingSkus.SKU_MONTHLY.equals(getFirstString(purchase.getSkus()))) {
                                SessionManager.getInstance().saveSubscription(BillingSkus.SKU_MONTHLY, purchase.getPurchaseToken(), purchase.getPurchaseTime(), 0L);
                                Logger.d("monthly oderID:" + purchase.getOrderId() + "; sku:" + purchase.getSkus() + "; PurchaseToken:" + purchase.getPurchaseToken());
                                monthlyPurchase = true;
                            } else if (BillingSkus.SKU_YEARLY.equals(getFirstString(purchase.getSkus()))) {
                                SessionManager.getInstance().saveSubscription(BillingSkus.SKU_YEARLY, purchase.getPurchaseToken(), purchase.getPurchaseTime(), 0L);
                                Logger.d("yearly oderID:" + purchase.getOrderId() + "; sku:" + purchase.getSkus() + "; PurchaseToken:" + purchase.getPurchaseToken());
                                yearlyPurchase = true;
                            }
                        }

                        // A plan missing from the result is removed from SessionManager. Example:
                        // if the result holds only the yearly id, the yearly plan is saved and the
                        // monthly plan is removed; if it holds neither, both are removed.
                        if(!monthlyPurchase) {
                            SessionManager.getInstance().removeSubscription(BillingSkus.SKU_MONTHLY);
                            Logger.d("no monthlyPurchase");
                        }

                        if(!yearlyPurchase) {
                            SessionManager.getInstance().removeSubscription(BillingSkus.SKU_YEARLY);
                            Logger.d("no yearlyPurchase");
                        }
                    });
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                Logger.d("onBillingServiceDisconnected");
            }
        });
    }

    /**
     * Springs the banner from translationY 0 down to 56% of the screen height. For example, on a
     * 2000 px tall screen the target is 1120 px. A damping ratio of 0.5 lets it bounce before
     * settling.
     */
    private void animateBannerIn() {
        final float position = DensityUtils.getScreenHeight(getApplicationContext()) * 0.56f;

        final SpringForce spring = new SpringForce(position)
                .setDampingRatio(0.5f)
                .setStiffness(50.0f);
        final SpringAnimation anim = new SpringAnimation(bannerLayout, DynamicAnimation.TRANSLATION_Y).setSpring(spring);
        anim.setStartValue(0);
        // The end listener also runs when the animation is canceled. In both cases the banner ends
        // GONE, so it no longer consumes clicks meant for the views below.
        anim.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                bannerLayout.setVisibility(View.GONE);
            }
        });
        anim.start();
        // The banner is made visible right after start, so it first appears at the start value of
        // 0.
        bannerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Drops the menu button from 60 dp above its resting place (converted to pixels and negated)
     * down to translationY 0, using the same spring settings as the banner.
     */
    private void animateMenuButtonIn() {
        final SpringForce spring = new SpringForce(0f)
                .setDampingRatio(0.5f)
                .setStiffness(50.0f);
        final SpringAnimation anim = new SpringAnimation(burgerButton, DynamicAnimation.TRANSLATION_Y).setSpring(spring);
        anim.setStartValue(-DensityUtils.dpToPx(getApplicationContext(), 60f));
        anim.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                // The welcome dialog appears when the spring ends or is canceled, and only until
                // SessionManager records that the user ticked the box and confirmed.
                if (!SessionManager.getInstance().isWelcomeMessageShown())
                    showWelcomeDialog();
            }
        });
        anim.start();
        burgerButton.setVisibility(View.VISIBLE);
    }

    /**
     * Each count is handled on its own. Zero hides its badge, and any other value, negative ones
     * included, is shown as text. Example: (3, 0, 12) shows "3" on news, hides the recipes badge
     * and shows "12" on the cookbook.
     */
    private void updateBadgeCounts(int newsCount, int recipeCount, int userRecipeCount) {

        if(newsCount == 0) newsBadge.setVisibility(View.GONE);
        else {
            newsBadge.setText(String.valueOf(newsCount));
            newsBadge.setVisibility(View.VISIBLE);
        }

        if(recipeCount == 0) recipesBadge.setVisibility(View.GONE);
        else {
            recipesBadge.setText(String.valueOf(recipeCount));
            recipesBadge.setVisibility(View.VISIBLE);
        }

        if(userRecipeCount == 0) cookbookBadge.setVisibility(View.GONE);
        else {
            cookbookBadge.setText(String.valueOf(userRecipeCount));
            cookbookBadge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each tile first asks ClickGuard whether the click is blocked. A blocked click returns early,
     * so it neither opens a screen nor sends its tracking event. The event is sent only after
     * startActivity has been called.
     */
    private void setupGridClickListeners() {
        gridNewsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ClickGuard.isClickBlocked()) return;
                openNews();
                TrackingManager.getInstance().sendEvent("Grid_Menu_News_Opened");
            }
        });

        gridRecipesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ClickGuard.isClickBlocked()) return;
                MainActivity.this.openRecipeListScreen();
                TrackingManager.getInstance().sendEvent("Grid_Menu_Recipes_Opened");
            }
        });

        gridKnowledgeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ClickGuard.isClickBlocked()) return;
                openKnowledgeScreen();
                TrackingManager.getInstance().sendEvent("Grid_Menu_Basic_Knowledge_Opened");
            }
        });

        gridRecipeFilterButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ClickGuard.isClickBlocked()) return;
                openRecipeFilterScreen();
                TrackingManager.getInstance().sendEvent("Grid_Menu_Recipe_Filter_Opened");
            }
        });

        gridVideoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ClickGuard.isClickBlocked()) return;
                openVideosScreen();
                TrackingManager.getInstance().sendEvent("Grid_Menu_video_Opened");
            }
        });

        gridCookbookButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ClickGuard.isClickBlocked()) return;
                openCookbook();
                TrackingManager.getInstance().sendEvent("Grid_Menu_My_Cookbook_Opened");
            }
        });
    }

    /**
     * Rebuilds the header from SessionManager each time it is called: from setupMenu, from onStart
     * and from every ProfileUpdateEvent. Each call sets the click listener again, replacing the
     * previous one.
     */
    private void updateProfileHeader() {
        if(SessionManager.getInstance().isLoggedIn()) {
            // The placeholder covers loading, the fallback covers a null image source and the
            // error image covers a failed load, so a missing or broken image shows the same
            // placeholder.
            RequestBuilder<Drawable> builder = Glide.with(getApplicationContext())
                    .load(SessionManager.getInstance().getImage())
                    .placeholder(R.drawable.profile_placeholder)
                    .fallback(R.drawable.profile_placeholder)
                    .error(R.drawable.profile_placeholder);
            builder.dontAnimate().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(profileImage);
            profileName.setText(SessionManager.getInstance().getName());
            loginButton.setVisibility(View.GONE);
            profileContainer.setVisibility(View.VISIBLE);
            profileContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(ClickGuard.isClickBlocked()) return;

                    openProfile();
                }
            });
        } else {
            // Loading the placeholder through Glide into the same view replaces any profile image
            // request still pending for it from a logged-in state.
            RequestBuilder<Drawable> builder = Glide.with(getApplicationContext())
                    .load(R.drawable.profile_placeholder);
            builder.dontAnimate().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(profileImage);
            // The name is cleared so that a previous user's name does not stay in the header after
            // logout.
            profileName.setText("");
            profileContainer.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
            loginButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(ClickGuard.isClickBlocked()) return;
                    openLogin();
                }
            });
        }
    }

    /**
     * The profile header is filled before the list is attached, so the drawer shows the current
     * login state from the start.
     */
    private void setupMenu() {
        updateProfileHeader();

        menuRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        menuAdapter = new SettingsAdapter2();
        menuRecyclerView.setAdapter(menuAdapter);

        menuAdapter.setClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(final int itemPosition)
            {
                // Every item must be a ProgramSettings. Mode 8 and any unlisted mode do nothing.
                final int itemType = ((ProgramSettings) menuAdapter.getItems().get(itemPosition)).getMode();

                // Example: tapping an item whose mode is 14 opens the subscription info, and mode
                // 15 opens settings.
                switch(itemType) {
                    case 0: openRecipeListScreen(); break;
                    case 1: openCookbook(); break;
                    case 2: openShoppingListScreen(); break;
                    case 3: openOvenFeatures(); break;
                    case 4: openNews(); break;
                    case 5: openKnowledgeScreen(); break;
                    case 6: openVideosScreen(); break;
                    case 7: openShop(); break;
                    case 9: openContact(); break;
                    case 10: shareApp(); break;
                    case 11: openPlayStore(); break;
                    case 12: openImprint(); break;
                    case 13: openPrivacyPolicyPage(); break;
                    case 14: showSubscriptionInfo(); break;
                    case 15: openSettingsScreen(); break;
                }
            }
        });
    }

    /**
     * Has three outcomes. A logged-out user gets an info toast. A logged-in user without an active
     * purchase gets an error dialog. Otherwise a dialog shows the plan type and purchase date.
     * ClickGuard is consulted only on the logged-in path.
     */
    private void showSubscriptionInfo()
    {
        if(SessionManager.getInstance().isLoggedIn()) {
            if (ClickGuard.isClickBlocked()) return;

            if (SessionManager.getInstance().hasActivePurchase()) {

                Subscription subscription = SessionManager.getInstance().getPurchase();

                // The type defaults to yearly. Only an id equal to the monthly SKU switches it, so
                // any other id is reported as yearly.
                String type = getString(R.string.premium_status_yearly);
                if(subscription.getId().equals(BillingSkus.SKU_MONTHLY)) type = getString(R.string.premium_status_monthly);

                String date = DateFormatter.format(subscription.getPurchasedDate(), "dd.MM.yyyy HH:mm:ss");

                View dialogContent = LayoutInflater.from(this).inflate(R.layout.fragment_support_info_dialog, null, false);
                TextView descriptionTitleText = (TextView) dialogContent.findViewById(R.id.supportInfoTitleText);
                TextView descriptionText = (TextView) dialogContent.findViewById(R.id.supportInfoDescriptionText);
                TextView instructionDescriptionText = (TextView) dialogContent.findViewById(R.id.supportInfoInfructionText);
                TextView instructionText = (TextView) dialogContent.findViewById(R.id.supportInfoInfructionText2);
                TextView instructionLinkText = (TextView) dialogContent.findViewById(R.id.supportInfoLinkText2);

                // premium_status_info is formatted with the plan type first and the formatted
                // purchase date second.
                descriptionTitleText.setText(getString(R.string.premium_status_info, type, date));
                descriptionText.setText(getString(R.string.manage_subscription_info));
                instructionDescriptionText.setText("https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=de");
                instructionText.setText(getString(R.string.manage_subscription_info_instructions));
                instructionLinkText.setText("https://youtu.be/s4woRb3Ux7U");

                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this)
                        .setTitle(getString(R.string.premium_title))
                        .setView(dialogContent)
                        .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                // Turning off both back-button cancel and outside-touch cancel leaves the OK
                // button as the only way to close the dialog.
                androidx.appcompat.app.AlertDialog dialog = builder.create();
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                // These lookups come after show() because the dialog builds its view tree when it
                // is first shown.
                TextView dialogText = (TextView) dialog.findViewById(android.R.id.message);
                TextView dialogTitle = (TextView) dialog.findViewById(R.id.alertTitle);
                Button okBtn = (Button) dialog.findViewById(android.R.id.button1);
                Button okBtn2 = (Button) dialog.findViewById(android.R.id.button2);
                ViewStyler.applyFont(getApplicationContext(), ViewStyler.TITLE_FONT, dialogTitle);
                ViewStyler.applyDefaultFont(getApplicationContext(), dialogText, okBtn, okBtn2);

            } else {
                showErrorDialog(0, getString(R.string.premium_title), getString(R.string.purchase_restored_fail));
            }
        } else {
            ToastUtil.showInfo(getApplicationContext(), R.string.profile_not_logged_in);
        }
    }

    private void shareApp()
    {
        // The share image is decoded from resources on every call. The header string is passed
        // twice, as the first and last text arguments.
        ShareHelper shareHelper = new ShareHelper(MainActivity.this,
                getResources().getString(R.string.share_header),
                getResources().getString(R.string.share_description),
                BitmapFactory.decodeResource(getResources(), R.drawable.dampfguide_share),
                getResources().getString(R.string.share_header)
        );
        shareHelper.share();
    }

    private void openPlayStore()
    {
        Intent rateApp = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.app"));
        startActivity(rateApp);
    }

    /**
     * Runs from the splash timer's onFinish. Both spring animations start before the drawer is
     * unlocked, so the menu button appears as the drawer becomes swipeable.
     */
    private void unlockDrawer()
    {
        animateBannerIn();
        animateMenuButtonIn();
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * The checkbox state is kept in the view's tag as a Boolean, starting false, and both the box
     * and the skip text flip it. Example: false, then a tap sets it to true with checked_state,
     * and another tap sets it back to false with unchecked_state. On OK, only a true tag marks the
     * message as shown; if the box is left unchecked, the dialog returns the next time the menu
     * button animation ends.
     */
    private void showWelcomeDialog()
    {
        final View dialogContent = LayoutInflater.from(getApplicationContext()).inflate(R.layout.welcome_dialog, null, false);
        final TextView welcomeMessage = (TextView) dialogContent.findViewById(R.id.welcomeMessageText);
        final View checkBox = dialogContent.findViewById(R.id.welcomeMessageCheckbox);
        final TextView skipText = (TextView) dialogContent.findViewById(R.id.welcomeMessageSkipText);

        checkBox.setTag(false);

        welcomeMessage.setText(R.string.welcome_message_text);

        checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isChecked = (boolean) checkBox.getTag();
                checkBox.setTag(!isChecked);
                // isChecked holds the value from before the flip, so true selects unchecked_state
                // and false selects checked_state, which matches the new tag.
                checkBox.setBackgroundResource(isChecked ? R.drawable.unchecked_state : R.drawable.checked_state);
            }
        });
        skipText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isChecked = (boolean) checkBox.getTag();
                checkBox.setTag(!isChecked);
                checkBox.setBackgroundResource(isChecked ? R.drawable.unchecked_state : R.drawable.checked_state);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.welcome_title)
                .setView(dialogContent)
                .setPositiveButton(R.string.dialog_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // OK does not change the tag; it only reads it, and it persists
                                // the choice only when the tag is true.
                                if((boolean) checkBox.getTag()) {
                                    SessionManager.getInstance().markWelcomeMessageShown();
                                }
                            }
                        });
        AlertDialog dialog = builder.create();
        // Cancel is turned off both for the back button and for outside touches, so OK is the only
        // way to close the dialog and the checkbox choice is always read.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        TextView dialogText = (TextView) dialog.findViewById(android.R.id.message);
        TextView dialogTitle = (TextView) dialog.findViewById(R.id.alertTitle);
        Button okBtn = (Button) dialog.findViewById(android.R.id.button1);
        Button okBtn2 = (Button) dialog.findViewById(android.R.id.button2);
        ViewStyler.applyFont(getApplicationContext(), ViewStyler.TITLE_FONT, dialogTitle);
        ViewStyler.applyDefaultFont(getApplicationContext(), dialogContent, okBtn, okBtn2);
    }

    /**
     * Each in-app screen helper starts an explicit intent and then calls
     * overridePendingTransition, which must follow startActivity so that the left slide replaces
     * that transition's default animation.
     */
    private void openContact() {
        Intent intent = new Intent(getApplicationContext(), ContactActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    private void openImprint() {
        Intent intent = new Intent(getApplicationContext(), ImprintActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    private void openLogin() {
        Intent intent = new Intent(getApplicationContext(), LoginRegisterActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    private void openCookbook() {
        Intent intent = new Intent(getApplicationContext(), CookbookListActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    private void openNews() {
        Intent intent = new Intent(getApplicationContext(), NewsListActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    private void openOvenFeatures() {
        Intent intent = new Intent(getApplicationContext(), OvenFeatureListActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    private void openProfile() {
        Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    private void openRecipeListScreen() {
        Intent intent = new Intent(getApplicationContext(), RecipeListActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    private void openRecipeFilterScreen() {
        Intent intent = new Intent(getApplicationContext(), RecipeFilterListActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    private void openSettingsScreen() {
        Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    /**
     * The implicit ACTION_VIEW intent lets the system choose the app that opens the web link, and
     * no custom transition is set, unlike the in-app screens.
     */
    private void openShop() {
        Intent shopLink = new Intent(Intent.ACTION_VIEW);
        shopLink.setData(Uri.parse("https://partner-shop.example/shop/"));
        startActivity(shopLink);
    }

    private void openShoppingListScreen() {
        Intent intent = new Intent(getApplicationContext(), ShoppingListActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    private void openKnowledgeScreen() {
        Intent intent = new Intent(getApplicationContext(), KnowledgeCategoryListActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    /**
     * A 3000 ms countdown with 1000 ms ticks. onTick does nothing; only onFinish matters, and it
     * stops the shimmer and unlocks the drawer.
     */
    private void startSplashTimer() {
        if (splashTimer != null) return;

        splashTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                if (shimmerLayout != null) shimmerLayout.stopShimmerAnimation();
                unlockDrawer();
            }
        }.start();
    }

    /**
     * Like openShop, this uses an implicit view intent for a web page and keeps the default
     * transition.
     */
    private void openPrivacyPolicyPage()
    {
        Intent websiteLink = new Intent(Intent.ACTION_VIEW);
        websiteLink.setData(Uri.parse("https://app-vendor.example/datenschutzerklaerung-app/"));
        startActivity(websiteLink);
    }

    private void openVideosScreen() {
        Intent intent = new Intent(getApplicationContext(), VideoCategoryListActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    // returns the first entry of the list or an empty string
    String getFirstString(ArrayList<String> skus) {
        // Precondition: skus is non-null. Only an empty list leads to the "" result.
        if (!skus.isEmpty()) {
            return skus.get(0);
        }
        return "";
    }

    /**
     * Back first closes the drawer if it is open. Otherwise two presses within 2000 ms end the
     * app's process. Example: a press at t=10000 shows the hint and stores 10000; a press at
     * t=11500 (a gap of 1500, under 2000) exits; a press at t=12500 instead shows the hint again
     * and starts a new window.
     */
    @Override
    public void onBackPressed()
    {
        // close the drawer if it is open
        if(drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawers();
            Logger.d("mainMenuBtn close");
            return;
        }

        long currentTime = System.currentTimeMillis();
        if (currentTime - lastBackPressTime < 2000) {
            overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        } else {
            Toast.makeText(this, getString(R.string.back_again_to_exit), Toast.LENGTH_SHORT).show();
            // The time is stored only when the hint is shown, so each hint opens a fresh 2000 ms
            // window.
            lastBackPressTime = currentTime;
        }
    }

    @Override
    protected void onStart()
    {
        // On each start, in order: the launcher badge is cleared, the screen registers for events,
        // the header is refreshed, allergens are fetched if needed, purchases are reconciled and
        // badges are fetched; logged-in users get further steps. Registering comes before the
        // fetches, so any BadgeEvent or ProfileUpdateEvent posted after registration reaches the
        // subscribers above.
        super.onStart();

        if(ShortcutBadger.isBadgeCounterSupported(getApplicationContext())) {
            ShortcutBadger.applyCount(getApplicationContext(), 0);
        }

        EventBusRegistry.register(this);
        updateProfileHeader();

        // Allergens are fetched when the cache list is null or empty; any cached entry skips the
        // request.
        if(RecipeCache.getInstance().getAllergenList() == null || RecipeCache.getInstance().getAllergenList().size() == 0) {
            ApiClient.getInstance().fetchAllergens();
        }

        queryPurchases();

        ApiClient.getInstance().fetchBadges();

        if(SessionManager.getInstance().isLoggedIn()) {
            // push token
            if (!TextUtils.isEmpty(PrefUtils.getString(getApplicationContext(), ThemeConstants.GCM_TOKEN_STATUS_KEY, ""))) {
                String token = PrefUtils.getString(getApplicationContext(), ThemeConstants.GCM_TOKEN_KEY, "");
                new PushTokenSender().sendToken(getApplicationContext(), token);
            }
            ApiClient.getInstance().refreshUser();
            // The quick list is requested only while no favorites are cached. This assumes
            // getFavorites returns a non-null list.
            if(RecipeCache.getInstance().getFavorites().size() == 0) {
                ApiClient.getInstance().fetchQuickList();
            }
        }

        // The theme change is picked up by checking for the sticky event here rather than through
        // a subscriber. Removing the event afterwards makes the recolor happen once per change.
        if(EventBusRegistry.hasStickyEvent(ThemeChangedEvent.class)) {
            profileName.setTextColor(SettingsActivity.getThemeColor(getApplicationContext()));
            versionText.setTextColor(SettingsActivity.getThemeColor(getApplicationContext()));
            EventBusRegistry.removeStickyEvent(ThemeChangedEvent.class);
        }
    }

    @Override
    protected void onStop()
    {
        // Unregistering here pairs with the register call in onStart, so badge and profile events
        // are delivered only while the screen is started.
        EventBusRegistry.unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        // A splash still running would animate and open the welcome dialog on the dead window.
        if (splashTimer != null) splashTimer.cancel();
        super.onDestroy();
    }
}
