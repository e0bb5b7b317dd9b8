package app.ui.list;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import at.evterel.dampfguide.R;
import at.evterel.dampfguide.views.settings.SettingsActivity;

import app.recipe2.CookingStep;
import app.recipe2.RecipeItem;
import util.ViewStyler;
import app.session.IndicatorHelper;
import cache.CacheStrategy;
import expandable.EntryViewHolder;
import expandable.ExpandableViewHolder;
import expandable.SectionedAdapter;
import app.list.ParentItem;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;

/**
 * Expandable list adapter for recipe cooking steps.
 * <p>
 * Displays recipe items with expandable cooking steps.
 * Handles text updates, coloring, expanded/collapsed icons and the selected background.
 */
public class SectionAdapter extends SectionedAdapter {
    /**
     * Starts at 0, so the first group is highlighted until setSelectedIndex is called. It is
     * compared with the group index in bindRecipeItemHolder.
     */
    private int selectedIndex = 0;

    /**
     * Constructor. Initializes the list of recipe items.
     *
     * @param groups list of recipe items
     */
    public SectionAdapter(List groups) {
        super(groups);
    }

    /**
     * ViewHolder for a cooking step row.
     * Shows cooking step title, time, level, temperature, and method info.
     */
    class StepViewHolder extends EntryViewHolder {
        private View headerView;
        private TextView countView, detailView, titleView, summaryView, dateView, extraView, infoView;

        public StepViewHolder(View v) {
            super(v);
            headerView = (View) v.findViewById(R.id.list_group_header);
            titleView = (TextView) v.findViewById(R.id.list_item_step_name);
            countView = (TextView) v.findViewById(R.id.list_item_step_text);
            summaryView = (TextView) v.findViewById(R.id.list_item_recipe_step_level);
            dateView = (TextView) v.findViewById(R.id.list_item_recipe_step_time);
            extraView = (TextView) v.findViewById(R.id.list_item_recipe_step_temperature);
            infoView = (TextView) v.findViewById(R.id.list_item_recipe_step_method);
            ViewStyler.applyStyle(v.getContext(), ViewStyler.TITLE_STYLE, titleView);
            ViewStyler.applyDefaultStyle(v.getContext(), countView, summaryView, extraView, infoView);
        }
    }

    /**
     * Expandable ViewHolder for a recipe item.
     * Displays icon, texts and an expand/collapse arrow.
     */
    class RecipeItemViewHolder extends ExpandableViewHolder {
        private ImageView iconView, arrowIcon;
        private TextView titleView, subtitleView, detailView;
        private RelativeLayout container;

        public RecipeItemViewHolder(View v) {
            super(v);
            container = (RelativeLayout) v.findViewById(R.id.list_item_step_container);
            titleView = (TextView) v.findViewById(R.id.list_item_recipe_item_name);
            iconView = (ImageView) v.findViewById(R.id.list_item_recipe_item_icon);
            subtitleView = (TextView) v.findViewById(R.id.list_item_recipe_item_text);
            arrowIcon = (ImageView) v.findViewById(R.id.list_item_recipe_item_arrow);
            detailView = (TextView) v.findViewById(R.id.list_item_step_text);
            ViewStyler.applyDefaultStyle(v.getContext(), subtitleView, detailView);
            ViewStyler.applyStyle(v.getContext(), ViewStyler.TITLE_STYLE, titleView);
        }

        @Override
        public void setExpanded(boolean expand) {
            // The base class handles the state change first. After that, the arrow points up when
            // expanded and down when collapsed.
            super.setExpanded(expand);
            if (expand)
                arrowIcon.setImageResource(R.drawable.svg_expand_top);
            else
                arrowIcon.setImageResource(R.drawable.svg_expand_down);
        }
    }

    @Override
    public void onBindEntryViewHolder(EntryViewHolder vhh, int group, int childIndex, Object item) {
        // Entries of every group must be CookingStep objects, or this cast throws
        // ClassCastException.
        bindStepHolder((StepViewHolder) vhh, group, childIndex, (CookingStep) item);
    }

    /**
     * Binds a cooking step object to its row.
     * Sets name, background color, time, level, temperature, method visibility.
     *
     * @param viewHolder step ViewHolder
     * @param group      group index
     * @param childIndex not used
     * @param ci         CookingStep object
     */
    public void bindStepHolder(StepViewHolder viewHolder, int group, int childIndex, CookingStep ci) {
        // Every view's text, visibility and color is set on each bind, so a recycled row keeps
        // nothing from the previous step.
        viewHolder.titleView.setText(ci.getName());
        viewHolder.headerView.setBackgroundColor(ci.getColor());
        viewHolder.countView.setText(ci.getDisplayTime());
        viewHolder.countView.setTextColor(SettingsActivity.getThemeColor(viewHolder.itemView.getContext()));
        // The compound drawables take the same theme color as the text. getCompoundDrawables
        // returns four slots, and a slot with no drawable is null and gets skipped.
        Drawable[] drawablesSum = viewHolder.countView.getCompoundDrawables();
        for (Drawable drawable: drawablesSum){
            if(drawable != null){
                drawable.setColorFilter(SettingsActivity.getThemeColor(viewHolder.itemView.getContext()), PorterDuff.Mode.SRC_ATOP);
            }
        }

        // TextUtils.isEmpty treats null and "" alike, so either one hides the level view. Its
        // drawables are still tinted below even when hidden.
        if (TextUtils.isEmpty(ci.getLevel())) {
            viewHolder.summaryView.setVisibility(View.GONE);
        } else {
            viewHolder.summaryView.setVisibility(View.VISIBLE);
            viewHolder.summaryView.setText(ci.getLevel());
            viewHolder.summaryView.setTextColor(SettingsActivity.getThemeColor(viewHolder.itemView.getContext()));
        }
        Drawable[] drawablesLevel = viewHolder.summaryView.getCompoundDrawables();
        for (Drawable drawable: drawablesLevel){
            if(drawable != null){
                drawable.setColorFilter(SettingsActivity.getThemeColor(viewHolder.itemView.getContext()), PorterDuff.Mode.SRC_ATOP);
            }
        }

        // A null or empty core temperature hides the view. Otherwise the value is the format
        // argument of R.string.cook_time.
        if (TextUtils.isEmpty(ci.getCoreTemperature())) {
            viewHolder.extraView.setVisibility(View.GONE);
        } else {
            viewHolder.extraView.setVisibility(View.VISIBLE);
            viewHolder.extraView.setText(viewHolder.itemView.getContext().getString(R.string.cook_time, ci.getCoreTemperature()));
            viewHolder.extraView.setTextColor(SettingsActivity.getThemeColor(viewHolder.itemView.getContext()));
        }
        Drawable[] drawablesTemp = viewHolder.extraView.getCompoundDrawables();
        for (Drawable drawable: drawablesTemp){
            if(drawable != null){
                drawable.setColorFilter(SettingsActivity.getThemeColor(viewHolder.itemView.getContext()), PorterDuff.Mode.SRC_ATOP);
            }
        }

        // A null or empty cooking style hides the method view.
        if (TextUtils.isEmpty(ci.getCookingStyle())) {
            viewHolder.infoView.setVisibility(View.GONE);
        } else {
            viewHolder.infoView.setVisibility(View.VISIBLE);
            viewHolder.infoView.setText(ci.getCookingStyle());
            viewHolder.infoView.setTextColor(SettingsActivity.getThemeColor(viewHolder.itemView.getContext()));
        }
        Drawable[] drawablesInfo = viewHolder.infoView.getCompoundDrawables();
        for (Drawable drawable: drawablesInfo){
            if(drawable != null){
                drawable.setColorFilter(SettingsActivity.getThemeColor(viewHolder.itemView.getContext()), PorterDuff.Mode.SRC_ATOP);
            }
        }

        // The time shown on a step row comes from its parent group, not from the step. The group
        // at this index must be a RecipeItem.
        if (TextUtils.isEmpty(((RecipeItem) getGroups().get(group)).getCookTime())) {
            viewHolder.dateView.setVisibility(View.GONE);
        } else {
            viewHolder.dateView.setVisibility(View.VISIBLE);
            viewHolder.dateView.setText(viewHolder.itemView.getContext().getString(R.string.cook_time, ((RecipeItem) getGroups().get(group)).getCookTime()));
            viewHolder.dateView.setTextColor(SettingsActivity.getThemeColor(viewHolder.itemView.getContext()));
        }
        Drawable[] drawablesDate = viewHolder.dateView.getCompoundDrawables();
        for (Drawable drawable: drawablesDate){
            if(drawable != null){
                drawable.setColorFilter(SettingsActivity.getThemeColor(viewHolder.itemView.getContext()), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    @Override
    public void onBindExpandableViewHolder(ExpandableViewHolder vhh, int group, final ParentItem item) {
        // Every group must be a RecipeItem, or this cast throws ClassCastException.
        bindRecipeItemHolder((RecipeItemViewHolder) vhh, group, (RecipeItem) item);
    }

    /**
     * Binds recipe item data to its view holder, loads icon with Glide,
     * applies color filter, sets text items, and highlights selected item.
     *
     * @param viewHolder item ViewHolder
     * @param group      group index
     * @param ci         RecipeItem object
     */
    public void bindRecipeItemHolder(final RecipeItemViewHolder viewHolder, int group, final RecipeItem ci) {
        // Load the icon and tint it white
        Glide.with(viewHolder.itemView.getContext())
                .load(ci.getNote())
                .placeholder(IndicatorHelper.getInstance().createIndicator(ContextCompat.getColor(viewHolder.itemView.getContext(), R.color.bright_blue)))
                .fallback(R.drawable.ic_recipe_placeholder)
                .error(R.drawable.ic_recipe_placeholder)
                .dontAnimate()
                .diskCacheStrategy(CacheStrategy.DEFAULT)
                .into(new CustomTarget() {
                    @Override
                    public void onResourceReady(Object res, Transition slide) {
                        // The loaded image is passed on with the transition, and applyDrawable
                        // shows it.
                        applyDrawable((Drawable) res, slide);
                    }

                    @Override
                    public void onLoadCleared(Drawable drawable) {

                    }

                    public void applyDrawable(Drawable resource, Transition transition) {
                        viewHolder.iconView.setImageDrawable(resource);
                        // SRC_IN keeps the drawable's alpha and replaces its colors with white, so
                        // only the icon's shape stays visible.
                        viewHolder.iconView.getDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                    }
                });

        // The title is the group's cook time passed through R.string.cook_time.
        viewHolder.titleView.setText(viewHolder.itemView.getContext().getString(R.string.cook_time, ci.getCookTime()));
        viewHolder.subtitleView.setText(ci.getSubtitle());
        viewHolder.detailView.setText(ci.getTemperature());

        // Both backgrounds are set explicitly, so a recycled row never keeps a stale highlight.
        // Only the group whose index equals selectedIndex is highlighted.
        if (selectedIndex == group) {
            viewHolder.itemView.setBackgroundResource(R.color.background_step_selected);
        } else {
            viewHolder.itemView.setBackgroundResource(R.color.background_step_unselected);
        }
    }

    /**
     * Creates new step row ViewHolder.
     *
     * @param vg        parent
     * @param viewType  unused type
     * @return new StepViewHolder
     */
    @Override
    public StepViewHolder onCreateEntryViewHolder(ViewGroup vg, int viewType) {
        return new StepViewHolder(LayoutInflater.from(vg.getContext()).inflate(R.layout.item_recipe_steps, vg, false));
    }

    /**
     * Creates new expandable item ViewHolder.
     *
     * @param vg        parent
     * @param viewType  unused type
     * @return new RecipeItemViewHolder
     */
    @Override
    public RecipeItemViewHolder onCreateExpandableViewHolder(ViewGroup vg, int viewType) {
        return new RecipeItemViewHolder(LayoutInflater.from(vg.getContext()).inflate(R.layout.item_recipe_step, vg, false));
    }

    /**
     * Returns the selected index.
     *
     * @return selected index
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Sets the currently selected item and refreshes highlight.
     *
     * @param selectedIndex new selected index
     */
    public void setSelectedIndex(int selectedIndex) {
        // Out-of-range values are stored as given, and then no group matches and none is
        // highlighted.
        this.selectedIndex = selectedIndex;
        // Refreshes the list so each group binds again against the new index.
        notifyChanged(true);
    }

    /**
     * Replaces list content with provided items and refreshes.
     *
     * @param sections list of recipe items (nullable)
     */
    public void setItems(List sections) {
        // A null argument becomes an empty list, so setGroups never receives null.
        List safeSections = sections;
        if (safeSections == null)
            safeSections = new ArrayList();
        setGroups(safeSections, true);
    }
}
