/*
 * Shows a recipe's preparation steps, with ingredient amounts scaled to the serving count. Tapping
 * a step can open an oven feature screen, play a linked video or read the step aloud. setRecipe
 * fills the steps adapter and scales amounts by the recipe's person count. Servings events
 * arriving over EventBus rescale the amounts and refill the adapter. The speech engine and the
 * EventBus subscription live only between onStart and onStop. A keep-screen-on toggle reads and
 * flips a static flag in ThemeConstants.
 */
package app.recipe.detail;

import util.ClickGuard;
import util.EventBusRegistry;
import util.ViewStyler;

import events.ServingsChangedEvent;

import listeners.DetailClickListener;
import listeners.OnItemClickListener;
import listeners.TextClickListener;

import app.recipe.Ingredient;
import app.recipe.Recipe;
import app.recipe.Recipe2;
import app.ui.list.SettingsAdapter;
import app.ui2.ThemeConstants;

import app.recipe2.NotificationBuilder;

import ui.GuideBaseFragment;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.evterel.dampfguide.R;
import at.evterel.dampfguide.views.features.OvenFeatureDetailsActivity;
import at.evterel.dampfguide.views.recipes.RecipeDetailsActivity;
import at.evterel.dampfguide.views.videos.LocalVideoPlayerActivity;
import at.evterel.dampfguide.views.videos.YoutubeVideoPlayerActivity;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class RecipeInfoFragment extends GuideBaseFragment {

    private NestedScrollView scrollView;
    private LinearLayout keepScreenOnToggle;
    private ImageView keepScreenOnIcon;
    private TextView keepScreenOnLabel;
    private RecyclerView stepsRecycler;
    private TextView videosLabel;
    private ImageView speakIcon;
    private TextView ovenLabel;

    private SettingsAdapter stepsAdapter;

    /**
     * Set once by setRecipe, so later calls with another recipe are ignored; the servings handler
     * also reads it.
     */
    private Recipe2 recipe = null;

    /**
     * Created in onStart and shut down in onStop, so it is null while the fragment is stopped;
     * speak checks for that.
     */
    private TextToSpeech tts = null;


    /**
     * Drops the reference after shutdown so the next onStart builds a fresh engine.
     */
    private void shutdownTts() {
        if (tts!=null) {
            tts.shutdown();
        }
        tts = null;
    }


    private void openOvenFeature(String id) {
        Intent i = new Intent(getAppContext(), OvenFeatureDetailsActivity.class);
        i.putExtra("id", id);
        startActivity(i);
        // getActivity is null once the fragment is detached; the slide animation is then skipped.
        if (getActivity()!=null) {
            getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        }
    }


    /**
     * The adapter's flag picks the YouTube or the local player; both get the link under the "url"
     * extra.
     */
    private void openVideo(String link, boolean isYoutubeVideo) {
        Intent i;
        if (isYoutubeVideo) {
            i = new Intent(getAppContext(), YoutubeVideoPlayerActivity.class);
        } else {
            i = new Intent(getAppContext(), LocalVideoPlayerActivity.class);
        }
        i.putExtra("url", link);
        startActivity(i);
        if (getActivity()!=null) {
            getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        }
    }

    private void speak(String preparation) {
        // Taps while speech is already playing are ignored, so repeated taps do not queue the same
        // step several times.
        if (tts!=null && !tts.isSpeaking()) {
            tts.speak(preparation, TextToSpeech.QUEUE_ADD, null);
        }
    }

    /**
     * Builds the adapter and its three listeners only once, and attaches it only if the recycler
     * has none. Repeated calls therefore neither duplicate listeners nor replace the attached
     * adapter.
     */
    private void initStepsAdapter() {
        if (stepsAdapter == null) {
            stepsAdapter = new SettingsAdapter();
            stepsAdapter.setItemListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    NotificationBuilder item = stepsAdapter.getItems().get(position);
                    // type 4 rows link to an oven feature
                    if (item.getType() == 4) {
                        String featureId = item.getFeatureId();
                        // Rows with an empty or missing feature id do nothing instead of opening
                        // an empty detail screen.
                        if (!TextUtils.isEmpty(featureId)) {
                            openOvenFeature(featureId);
                        }
                    }
                }
            });

            stepsAdapter.setDetailListener(new DetailClickListener() {
                @Override
                public void onDetailClick(String link, boolean is_youtube_video) {
                    openVideo(link, is_youtube_video);
                }
            });

            stepsAdapter.setTextListener(new TextClickListener() {
                @Override
                public void onTextClick(String instruction) {
                    speak(instruction);
                }
            });

        }
        if (stepsRecycler.getAdapter() == null) {
            stepsRecycler.setAdapter(stepsAdapter);
        }
    }



    private void initTextToSpeech() {

        // The language is set only on a successful init; on failure the engine keeps its starting
        // language.
        tts = new TextToSpeech(getAppContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // different accents; the language can only be set once the engine is ready
                if (status == TextToSpeech.SUCCESS) {
                    tts.setLanguage(Locale.getDefault());
                }
            }
        });
    }



    /**
     * Only the first non-null recipe is accepted. stepsAdapter is used without a null check, so
     * this must run after setupListeners has called initStepsAdapter.
     */
    public void setRecipe(Recipe2 r) {
        if (r != null && recipe == null) {
            this.recipe = r;
            int persons = 1;
            // The amount must be a whole number; a value such as "2-3" throws, and persons stays
            // at 1.
            try {
                persons = Integer.valueOf(r.getAmount());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }


            ArrayList<Recipe> prep = r.getPreparations();
            // With no preparations it returns early, leaving the adapter and labels untouched,
            // while the recipe stays stored.
            if (prep==null) {
                return;
            }
            for (Recipe group: prep) {
                ArrayList<Ingredient> rows = group.getIngredients();
                if (rows.size()>0) {
                    for (Ingredient row : rows) {
                        // Each row gets the person count; how it is applied lives in Ingredient.
                        row.scaleValue(persons);
                    }
                }
            }



            stepsAdapter.setSourceRows(r.getPreparations());

            // The speak icon and both labels are hidden when the preparations give the adapter no
            // rows.
            int vis = View.VISIBLE;
            if (stepsAdapter.getItemCount()==0) {
                vis = View.GONE;
            }

            speakIcon.setVisibility(vis);
            videosLabel.setVisibility(vis);
            ovenLabel.setVisibility(vis);
        }
    }


    @Override
    protected void initData() {
        scrollView = findChildView(R.id.scrollView);
        keepScreenOnToggle = findChildView(R.id.keepScreenOnToggle);
        keepScreenOnIcon = findChildView(R.id.keepScreenOnIcon);
        keepScreenOnLabel = findChildView(R.id.keepScreenOnLabel);
        stepsRecycler = findChildView(R.id.stepsRecycler);
        speakIcon = findChildView(R.id.speakIcon);
        videosLabel = findChildView(R.id.videosLabel);
        ovenLabel = findChildView(R.id.ovenLabel);

        ViewStyler.style(getAppContext(), ViewStyler.HIGHLIGHT,
                videosLabel, ovenLabel);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_recipe_info;
    }

    @Override
    protected void setupListeners() {
        stepsRecycler.setLayoutManager(new LinearLayoutManager(getAppContext()));
        initStepsAdapter();

        ovenLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isDoubleClick()) {
                    return;
                }
                // The cast assumes RecipeDetailsActivity hosts this fragment; any other host
                // throws ClassCastException.
                if (getActivity() != null) {
                    ((RecipeDetailsActivity) getActivity()).selectCommunityTab();
                }
            }
        });

        // ThemeConstants.registered is static, so the choice is shared with any other code reading
        // it and outlives this fragment.
        if (ThemeConstants.registered) {
            keepScreenOnIcon.setImageResource(R.drawable.ic_check);
            keepScreenOnLabel.setText(R.string.screen_on);
        } else {
            keepScreenOnIcon.setImageResource(R.drawable.ic_uncheck);
            keepScreenOnLabel.setText(R.string.screen_normal);
        }
        // setKeepScreenOn keeps the display awake only while this view is on screen, so the effect
        // ends when the fragment's view goes away.
        keepScreenOnToggle.setKeepScreenOn(ThemeConstants.registered);




        // Flips the shared flag, then reapplies the icon, label and screen flag the same way as
        // the setup above.
        keepScreenOnToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThemeConstants.registered = !ThemeConstants.registered;
                if (ThemeConstants.registered) {
                    keepScreenOnIcon.setImageResource(R.drawable.ic_check);
                    keepScreenOnLabel.setText(R.string.screen_on);
                    // disable sleep
                } else {
                    keepScreenOnIcon.setImageResource(R.drawable.ic_uncheck);
                    keepScreenOnLabel.setText(R.string.screen_normal);
                    // enable sleep
                }
                keepScreenOnToggle.setKeepScreenOn(ThemeConstants.registered);
            }
        });



    }






    ///////////////////////////////////////////////////////////////////////////
    /////////////////////////// EVENTBUS BACKEND
    ///////////////////////////////////////////////////////////////////////////



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ServingsChangedEvent cmd) {

        // Delivered on the main thread, so the adapter can be touched here. The handler does
        // nothing until setRecipe has stored a recipe.
        if (recipe==null) {
            return;
        }
        ArrayList<Recipe> prep = recipe.getPreparations();
        if (prep==null) {
            return;
        }
        for (Recipe group: prep) {
            ArrayList<Ingredient> rows = group.getIngredients();
            if (rows.size()>0) {
                for (Ingredient row : rows) {
                    // Every ingredient row is rescaled with the new servings. The same
                    // preparations are then pushed to the adapter so the rows redraw.
                    row.scaleValue(cmd.servings);
                }
            }
        }

        // Guards against an event that arrives before setupListeners has built the adapter.
        if (stepsAdapter!=null) {
            stepsAdapter.setSourceRows(recipe.getPreparations());
        }

    }


    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so servings events arrive only while the fragment
        // is started.
        EventBusRegistry.register(RecipeInfoFragment.this);
        initTextToSpeech();
    }


    @Override
    public void onStop() {
        // Teardown runs in reverse order of onStart.
        shutdownTts();
        EventBusRegistry.unregister(RecipeInfoFragment.this);
        super.onStop();
    }
}
