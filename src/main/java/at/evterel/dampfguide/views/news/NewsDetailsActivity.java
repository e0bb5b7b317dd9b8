/*
 * Shows the cached news articles one per page in a full-screen swipeable pager, starting at the
 * index given in the "pos" extra. Page count and tracked headlines both read RecipeCache's news
 * list, and DetailFragmentFactory builds each page from its index.
 */
package at.evterel.dampfguide.views.news;

import cache.RecipeCache;
import app.ui2.PageTransformer;
import analytics.TrackingManager;
import util.ClickGuard;
import fragments.DetailFragmentFactory;
import at.evterel.dampfguide.R;
import ui.GuideBaseActivity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class NewsDetailsActivity extends GuideBaseActivity {

    private int position = 0;
    private PagerAdapter pagerAdapter;

    private ViewPager pager;
    private ImageView backImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added to the window, so these
        // calls come before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        backImage = findViewById(R.id.back_image);
        pager = findViewById(R.id.view_pager);

    }

    @Override
    protected String getHeaderTitle() {
        return null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_news_details;
    }

    @Override
    protected void setupListeners() {
        // A missing "pos" extra falls back to the first article.
        position = getIntent().getIntExtra("pos", 0);
        pagerAdapter = new DetailsPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);

        pager.setPageTransformer(true, new PageTransformer());
        // The page-change listener is added only after the start page is set, so opening the
        // screen does not fire onPageSelected; only later page changes are tracked.
        pager.setCurrentItem(position);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The parameter hides the field of the same name and is the newly shown page's
                // index into the news list.
                TrackingManager.getInstance().sendEventWithParams("News_Details_Opened", "id : "+ RecipeCache.getInstance().getNewsList().get(position).getHeadline());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap that ClickGuard reports as a fast double click is ignored, so
                // finishWithTransition runs once.
                if (ClickGuard.isFastDoubleClick()) {
                    return;
                } else {
                    finishWithTransition();
                }
            }
        });
    }


    public class DetailsPagerAdapter extends FragmentStatePagerAdapter {

        public DetailsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Read on every call, so the page count follows the cache's current size.
            return RecipeCache.getInstance().getNewsList().size();
        }

        @Override
        public Fragment getItem(int position) {
            // The pager also builds the pages beside the visible one, so this field ends up
            // holding the most recently built index, not necessarily the page on screen.
            NewsDetailsActivity.this.position = position;
            return DetailFragmentFactory.newInstance(NewsDetailsActivity.this.position);
        }
    }
}
