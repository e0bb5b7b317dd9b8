/*
 * A full-screen detail view of one step of a cached program. The "category" and "item" intent
 * extras choose the program in RecipeCache and the step, and a step index past the end is lowered
 * to the last step. The step's media entries fill a horizontal ViewPager2 through ImageAdapter,
 * with a CircleIndicator3 tracking the pages. The title, description and an optional sub-headline
 * fill the text views. Tapping a media entry that is not image-only opens a YouTube or local video
 * player with that entry's URL, and the close image finishes with a transition.
 */
package at.evterel.dampfguide.views.knowledge;

import util.ClickGuard;
import util.Logger;
import util.ViewStyler;

import cache.RecipeCache;

import listeners.OnItemClickListener;

import app.recipe.Article;
import app.recipe.MediaEntry;
import app.ui.list.ImageAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import at.evterel.dampfguide.R;
import at.evterel.dampfguide.views.settings.SettingsActivity;
import at.evterel.dampfguide.views.videos.LocalVideoPlayerActivity;
import at.evterel.dampfguide.views.videos.YoutubeVideoPlayerActivity;

import me.relex.circleindicator.CircleIndicator3;

import ui.GuideBaseActivity;

public class KnowledgeDetailsActivityV2 extends GuideBaseActivity {

    private ImageView closeImage;
    private Article currentItem = null;
    private int categoryIndex = 0;
    private int itemIndex = 0;
    private TextView titleLabel;
    private TextView extraText;
    private TextView descriptionText;
    private ScrollView scrollView;
    private ViewPager2 viewPager;
    private CircleIndicator3 pageIndicator;
    private ImageAdapter adapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_knowledge_details_v2;
    }

    @Override
    protected String getHeaderTitle() {
        return null;
    }

    /**
     * A static wrapper that only forwards to launchVideoPlayer on the given activity.
     */
    private static void openVideoPlayer(KnowledgeDetailsActivityV2 activity, String url, boolean youtube){
        activity.launchVideoPlayer(url, youtube);
    }
    private void launchVideoPlayer(String url, boolean youtube){
        Logger.debug("url:" + url + "; isYoutube:" + youtube);
        Intent intent;
        // The flag picks the player class; both players get the URL under the "url" extra.
        if (youtube) {
            intent = new Intent(getApplicationContext(), YoutubeVideoPlayerActivity.class);
        }
        else{
            intent = new Intent(getApplicationContext(), LocalVideoPlayerActivity.class);
        }
        intent.putExtra("url", url);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void setupListeners(){
        Intent intent = getIntent();
        categoryIndex = intent.getIntExtra("category", 0);
        itemIndex = intent.getIntExtra("item", 0);
        // Lowers a too-large index: with 3 steps and an item extra of 5, itemIndex becomes 3 - 1 =
        // 2.
        if(itemIndex >= RecipeCache.getInstance().getPrograms().get(categoryIndex).getSteps().size()){
            itemIndex = RecipeCache.getInstance().getPrograms().get(categoryIndex).getSteps().size() - 1;
        }
        // currentItem is whatever the step list holds at that index, which the null check below
        // guards against.
        currentItem = RecipeCache.getInstance().getPrograms().get(categoryIndex).getSteps().get(itemIndex);

        closeImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                if(ClickGuard.isBlocked()){
                    return;
                }
                finishWithTransition();
            }
        });

        // --- only fill the content if the item exists ---
        if(currentItem != null){
            viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
            adapter = new ImageAdapter();
            adapter.setClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    // pos indexes the adapter's own items, which are the step's media list set
                    // below.
                    MediaEntry entry = adapter.getItems().get(pos);
                    // Image-only entries ignore taps. hasVideo() is passed as the
                    // youtube flag, so true opens the YouTube player and false opens the local
                    // one.
                    if(!entry.isImageOnly()){
                        openVideoPlayer(KnowledgeDetailsActivityV2.this, entry.getVideoUrl(), entry.hasVideo());
                    }
                }
            });
            viewPager.setAdapter(adapter);

            // The indicator gets a white circle drawable and is bound to the pager; the observer
            // registered next lets it redraw its dots when the adapter data changes.
            me.relex.circleindicator.Config config = new me.relex.circleindicator.Config.Builder()
                    .drawable(R.drawable.circle_radius_white)
                    .build();
            pageIndicator.initialize(config);
            pageIndicator.setViewPager(viewPager);
            //To attach adapter observer to the indicator.
            adapter.registerAdapterDataObserver(pageIndicator.getAdapterDataObserver());

            // Items are set after the observer is registered, so the indicator picks up this
            // change.
            adapter.setItems(currentItem.getMedia());
            titleLabel.setText(currentItem.getTitle());
            descriptionText.setText(currentItem.getDescription());
            // The description colour comes from the stored theme colour and is applied after
            // initData has styled the view.
            descriptionText.setTextColor(SettingsActivity.getThemeColor(getApplicationContext()));

            // TextUtils.isEmpty is true for null or "", and in that case the view is set to GONE
            // so it takes no space.
            if(TextUtils.isEmpty(currentItem.getSubHeadline())){
                extraText.setVisibility(View.GONE);
            }
            else{
                extraText.setVisibility(View.VISIBLE);
                extraText.setText(currentItem.getSubHeadline());
            }
        }
    }

    @Override
    protected void initData() {
        closeImage = (ImageView) findViewById(R.id.imgv_knowledge2_close);
        viewPager = (ViewPager2) findViewById(R.id.viewpager_knowledge2_images);
        pageIndicator = (CircleIndicator3) findViewById(R.id.indicator_knowledge2);
        scrollView = (ScrollView) findViewById(R.id.scrollview_knowledge2_container);
        descriptionText = (TextView) findViewById(R.id.textv_knowledge2_description_plain);
        titleLabel = (TextView) findViewById(R.id.textv_knowledge2_title);
        extraText = (TextView) findViewById(R.id.textv_knowledge2_title_extra);

        ViewStyler.applyStyle(getApplicationContext(), ViewStyler.defaultStyle,
                titleLabel);
        ViewStyler.applyFieldStyle(getApplicationContext(),
                extraText, descriptionText);
    }

    // --- for Fullscreen flag ---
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
