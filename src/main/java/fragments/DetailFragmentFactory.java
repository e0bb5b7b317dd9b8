/*
 * Builds detail page fragments whose only state is two bundle ints, a category index and an item
 * index, so a recreated fragment finds its article again through RecipeCache. A category below
 * zero selects the news list, and any other value selects the steps of that cached program. Each
 * page fills three text views and a media pager, and it sends media taps to one of two video
 * player activities with the address in the url extra.
 */
package fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;

import app.recipe.Article;
import app.recipe.Article2;
import app.recipe.MediaEntry;
import app.ui.list.ImageAdapter;
import at.evterel.dampfguide.R;
import at.evterel.dampfguide.views.videos.LocalVideoPlayerActivity;
import at.evterel.dampfguide.views.videos.YoutubeVideoPlayerActivity;
import cache.RecipeCache;
import listeners.OnItemClickListener;

/**
 * Page fragments of the detail pagers: a news article of the cached news list
 * (newInstance(position), NewsDetailsActivity) or a knowledge article of a cached category
 * (newInstance(category, item), KnowledgeDetailsActivity). A page shows the article's media
 * (a video tile opens the YouTube or the hosted-video player), title, sub-headline and description.
 */
public class DetailFragmentFactory {

    /**
     * Shared by newInstance and onCreateView; if one side changes alone, pages fall back to the
     * read defaults of -1 and 0.
     */
    private static final String ARG_CATEGORY = "category";
    private static final String ARG_ITEM = "item";

    public static Fragment newInstance(int position) {
        // A category of -1 is what marks a news page; for example, newInstance(3) shows news item
        // 3.
        return newInstance(-1, position);
    }

    public static Fragment newInstance(int categoryIndex, int itemIndex) {
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY, categoryIndex);
        args.putInt(ARG_ITEM, itemIndex);
        DetailPageFragment fragment = new DetailPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static class DetailPageFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_detail_page, container, false);
            // The fragment must be created through newInstance, so the arguments bundle exists;
            // the defaults apply only when a key is missing.
            int category = getArguments().getInt(ARG_CATEGORY, -1);
            int item = getArguments().getInt(ARG_ITEM, 0);

            String title;
            String subHeadline;
            String description;
            ArrayList media;
            if (category < 0) {
                // The item index must lie within the cached news list at the moment the page is
                // created.
                Article2 article = RecipeCache.getInstance().getNewsList().get(item);
                title = article.getHeadline();
                subHeadline = article.getSubHeadline();
                description = article.getDescription();
                media = article.getMedia();
            } else {
                // Program steps come back untyped, so the cast assumes the category holds
                // articles; for example, (2, 5) shows step 5 of program 2.
                Article article = (Article) RecipeCache.getInstance().getPrograms().get(category).getSteps().get(item);
                title = article.getTitle();
                subHeadline = article.getSubHeadline();
                description = article.getDescription();
                media = article.getMedia();
            }

            ((TextView) view.findViewById(R.id.detail_page_title)).setText(title);
            TextView subtitle = view.findViewById(R.id.detail_page_subtitle);
            // An empty or null sub-headline hides the subtitle instead of leaving a blank gap.
            subtitle.setVisibility(TextUtils.isEmpty(subHeadline) ? View.GONE : View.VISIBLE);
            subtitle.setText(subHeadline);
            ((TextView) view.findViewById(R.id.detail_page_description)).setText(description);

            ViewPager2 pager = view.findViewById(R.id.detail_page_media);
            // Declared final so the click listener can read the adapter's items at tap time.
            final ImageAdapter adapter = new ImageAdapter();
            adapter.setClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    MediaEntry entry = adapter.getItems().get(pos);
                    // Image-only entries ignore taps; a video opens the player its source needs.
                    if (!entry.isImageOnly()) {
                        // hasVideo() true opens the YouTube player and false the hosted-video
                        // player; both receive the same url.
                        openVideoPlayer(entry.getVideoUrl(), entry.hasVideo());
                    }
                }
            });
            adapter.setItems(media);
            pager.setAdapter(adapter);
            // With no media entries the pager is hidden entirely, and media must not be null here
            // since isEmpty is called on it.
            pager.setVisibility(media.isEmpty() ? View.GONE : View.VISIBLE);
            return view;
        }

        private void openVideoPlayer(String url, boolean youtube) {
            Intent intent = new Intent(getContext(), youtube ? YoutubeVideoPlayerActivity.class : LocalVideoPlayerActivity.class);
            // The address is passed to the player under the extra key url.
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }
}
