/*
 * A full-screen, swipeable pager of detail pages for the steps of one cached program. The
 * "category" and "item" intent extras choose the program index in RecipeCache and the starting
 * page. KnowledgePagerAdapter asks DetailFragmentFactory for one fragment per position and takes
 * the page count from that program's steps, and a PageTransformer animates page changes. The back
 * image finishes the activity with a transition.
 */
package at.evterel.dampfguide.views.knowledge;

import util.ClickGuard;

import fragments.DetailFragmentFactory;

import cache.RecipeCache;

import app.ui2.PageTransformer;

import android.content.Intent;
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

import at.evterel.dampfguide.R;

import ui.GuideBaseActivity;

@Deprecated
public class KnowledgeDetailsActivity extends GuideBaseActivity {

    private int categoryIndex = 0;
    private int itemIndex = 0;
    private ViewPager viewPager;
    private ImageView backImage;
    private PagerAdapter pagerAdapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_knowledge_details;
    }

    @Override
    protected String getHeaderTitle() {
        return null;
    }

    @Override
    protected void setupListeners() {
        Intent intent = getIntent();
        // Both extras default to 0, so a missing extra opens the first program at its first step.
        categoryIndex = intent.getIntExtra("category", 0);
        itemIndex = intent.getIntExtra("item", 0);

        // Instantiate the PagerAdapter
        pagerAdapter = new KnowledgePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(true, new PageTransformer());
        // Set after setAdapter so the count is known; ViewPager clamps an out-of-range index to
        // the last page.
        viewPager.setCurrentItem(itemIndex);
        backImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                if(ClickGuard.isBlocked()){
                    return;
                }
                finishWithTransition();
            }
        });
    }

    @Override
    protected void initData() {
        backImage = (ImageView) findViewById(R.id.imgv_knowledgeDetails_back);
        viewPager = (ViewPager) findViewById(R.id.viewpager_knowledgeDetails);
    }

    /**
     * FragmentStatePagerAdapter keeps fragments only for pages near the current one and saves the
     * state of the others.
     */
    public class KnowledgePagerAdapter extends FragmentStatePagerAdapter {

        public KnowledgePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // As a side effect this writes the outer itemIndex, which then holds the last position
            // built, and that can be a neighbouring page rather than the visible one.
            itemIndex = position;
            return DetailFragmentFactory.newInstance(categoryIndex, itemIndex);
        }

        @Override
        public int getCount() {
            // The count is read from the cache on each call, so it follows that program's current
            // step list.
            return RecipeCache.getInstance().getPrograms().get(categoryIndex).getSteps().size();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before the content view is added, so both window calls
        // run ahead of super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
    }
}
