package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;

import adapters.BaseListAdapter;
import app.recipe.Recipe3;
import app.session.IndicatorHelper;
import app.session.SessionManager;
import at.evterel.dampfguide.R;
import cache.CacheStrategy;
import app.filter.FilterableList;
import listeners.OnItemClickListener;
import util.ClickGuard;
import util.ViewStyler;

/**
 * RecyclerView adapter for recipe items.
 * <p>
 * Supports full and compact layout modes. Binds recipe metadata, ratings, category,
 * favorite/bookmark state, and optional badge icons. Forwards click events to a listener.
 */
public class ItemAdapter extends BaseListAdapter {
    /**
     * Stays null until setListener is called; taps are dropped while it is null.
     */
    private OnItemClickListener listener = null;
    private FilterableList<Recipe3> dataManager = null;
    private boolean compact = false;

    /**
     * Inner ViewHolder referencing item row views.
     * Applies text styling and forwards clicks on the item to the listener.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        private SwipeLayout swipeLayout;
        private ImageView icon, photo;
        private TextView countView, detailView, typeView, subtitleView, dateView, titleView;
        private ImageView flagIcon, typeIcon, bookmarkIcon, nextIcon, statusIcon;
        private View clickArea;
        private LinearLayout actionsLayout, footerLayout;

        public ItemViewHolder(View v) {
            super(v);
            swipeLayout = (SwipeLayout) v.findViewById(R.id.list_item_recipe_swipe);
            icon = (ImageView) v.findViewById(R.id.list_item_favorite_icon);
            clickArea = (View) v.findViewById(R.id.list_item_recipe_swipetop);
            photo = (ImageView) v.findViewById(R.id.list_item_recipe_photo);
            statusIcon = (ImageView) v.findViewById(R.id.list_item_recipe_status);
            actionsLayout = (LinearLayout) v.findViewById(R.id.list_item_recipe_actions);
            detailView = (TextView) v.findViewById(R.id.list_item_recipe_nextbutton);
            typeIcon = (ImageView) v.findViewById(R.id.list_item_recipe_type_icon);
            typeView = (TextView) v.findViewById(R.id.list_item_recipe_type_text);
            countView = (TextView) v.findViewById(R.id.list_item_recipe_count);
            footerLayout = (LinearLayout) v.findViewById(R.id.list_item_recipe_footer);
            titleView = (TextView) v.findViewById(R.id.list_item_recipe_badge_name);
            subtitleView = (TextView) v.findViewById(R.id.list_item_recipe_name);
            flagIcon = (ImageView) v.findViewById(R.id.list_item_recipe_flag);
            dateView = (TextView) v.findViewById(R.id.list_item_recipe_date);
            bookmarkIcon = (ImageView) v.findViewById(R.id.list_item_recipe_favorite);
            nextIcon = (ImageView) v.findViewById(R.id.list_item_recipe_next);
            ViewStyler.applyStyle(v.getContext(), ViewStyler.TITLE_STYLE, titleView);
            ViewStyler.applyDefaultStyle(v.getContext(), detailView, typeView, countView, subtitleView, dateView);
            // Swiping is turned off, so a row reacts only to taps on clickArea.
            swipeLayout.setSwipeEnabled(false);
            clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are dropped while ClickGuard reports blocked, and this check runs
                    // before the listener is asked.
                    if (ClickGuard.isBlocked())
                        return;
                    if (listener != null)
                        listener.onItemClick(getAdapterPosition());
                }
            });
        }
    }

    /**
     * Constructor. Sets up data manager with empty list.
     *
     * @param context context
     */
    public ItemAdapter(Context context) {
        // Starts with an empty list, so getItemCount returns 0 until setItems supplies data.
        dataManager = new FilterableList<>(context, this, new ArrayList<>());
    }

    /**
     * Applies filter to recipe items.
     *
     * @param filter search text
     */
    public void filterItems(String filter) {
        // isFiltered on the data manager also decides whether bindHolder shows the next icon.
        dataManager.filter(filter);
    }

    /**
     * Returns recipe item at position.
     *
     * @param p adapter position
     * @return recipe at the position
     */
    public Recipe3 getItem(int p) {
        // Throws IndexOutOfBoundsException unless 0 <= p < getItemCount().
        return dataManager.getItems().get(p);
    }

    /**
     * Indicates whether compact layout mode is active.
     *
     * @return true if compact mode
     */
    public boolean isCompact() {
        return compact;
    }

    /**
     * Binds recipe data into ViewHolder widgets.
     * Loads image via Glide, sets titles, metadata, rating, favorite icons, subtype indicators,
     * and badge next icon visibility based on category count.
     *
     * @param vhh       target ViewHolder
     * @param position  adapter position
     */
    public void bindHolder(ItemViewHolder vhh, int position) {
        Glide.with(vhh.itemView.getContext())
                .load(dataManager.getItems().get(position).getImage())
                .placeholder(IndicatorHelper.getInstance().createDefaultIndicator())
                .fallback(R.drawable.list_portrait_placeholder)
                .error(R.drawable.list_portrait_placeholder)
                .dontAnimate()
                .diskCacheStrategy(CacheStrategy.DEFAULT)
                .into(vhh.photo);

        // Set text views
        vhh.titleView.setText(dataManager.getItems().get(position).getName());
        vhh.subtitleView.setText(dataManager.getItems().get(position).getSubHeadline());
        // The calories value is the format argument of R.string.calories_amount.
        vhh.countView.setText(vhh.itemView.getContext().getString(R.string.calories_amount, dataManager.getItems().get(position).getCalories()));
        vhh.detailView.setText(dataManager.getItems().get(position).getDisplayCookingTime());
        vhh.dateView.setText(dataManager.getItems().get(position).getAverageRating());

        // Set difficulty text and icon
        switch (dataManager.getItems().get(position).getDifficulty()) {
            case "1":
                vhh.typeView.setText(vhh.itemView.getContext().getString(R.string.level_easy));
                // The icon size follows the layout chosen by compact.
                if (compact)
                    vhh.typeIcon.setImageResource(R.drawable.svg_level_easy_small);
                else
                    vhh.typeIcon.setImageResource(R.drawable.svg_level_easy);
                break;
            case "2":
                vhh.typeView.setText(vhh.itemView.getContext().getString(R.string.level_medium));
                if (compact)
                    vhh.typeIcon.setImageResource(R.drawable.svg_level_medium_small);
                else
                    vhh.typeIcon.setImageResource(R.drawable.svg_level_medium);
                break;
            case "3":
                vhh.typeView.setText(vhh.itemView.getContext().getString(R.string.level_advanced));
                if (compact)
                    vhh.typeIcon.setImageResource(R.drawable.svg_level_advanced_small);
                else
                    vhh.typeIcon.setImageResource(R.drawable.svg_level_advanced);
                break;
        }

        // Set status icon visibility
        if (dataManager.getItems().get(position).isFavorite()) {
            vhh.statusIcon.setVisibility(View.GONE);
        } else {
            vhh.statusIcon.setVisibility(View.VISIBLE);
        }

        // Set flag icon
        if (dataManager.getItems().get(position).isRated()) {
            vhh.flagIcon.setImageResource(R.drawable.svg_flag_good);
        } else {
            vhh.flagIcon.setImageResource(R.drawable.svg_flag_none);
        }

        // Set bookmark icon
        if (dataManager.getItems().get(position).isInCookbook()) {
            vhh.bookmarkIcon.setImageResource(R.drawable.svg_bookmark);
        } else {
            vhh.bookmarkIcon.setImageResource(R.drawable.svg_bookmark_uncheck);
        }

        // Show the next icon only for positions within the badge recipe count and when not filtered
        int categoryCount = SessionManager.getInstance().getBadgeRecipesCount();
        // The next icon shows only on unfiltered lists, and only for the first
        // getBadgeRecipesCount() positions. With a count of 3, positions 0 to 2 show it and
        // position 3 does not. With a count of 0 or less, no row shows it.
        if (dataManager.isFiltered() || (position + 1 > categoryCount)) {
            vhh.nextIcon.setVisibility(View.GONE);
        } else {
            vhh.nextIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates new ViewHolder based on compact flag.
     *
     * @param vg        parent
     * @param viewType  not used
     * @return new ViewHolder
     */
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup vg, int viewType) {
        // The layout is fixed when the holder is created. Rows switch layout only through new
        // holders, which setCompact gets by changing the view type and refreshing.
        if (compact)
            return new ItemViewHolder(LayoutInflater.from(vg.getContext()).inflate(R.layout.item_recipe_compact, vg, false));
        else
            return new ItemViewHolder(LayoutInflater.from(vg.getContext()).inflate(R.layout.item_recipe_full, vg, false));
    }

    /**
     * Sets click listener for item clicks.
     *
     * @param l OnItemClickListener implementation
     */
    public void setListener(final OnItemClickListener l) {
        listener = l;
    }

    /**
     * Replaces current items with new list and refreshes UI.
     *
     * @param items list of recipes
     */
    public void setItems(ArrayList items) {
        // A full refresh, because the whole list may have changed.
        dataManager.setItems(items);
        notifyDataSetChanged();
    }

    /**
     * Sets compact mode and refreshes display.
     *
     * @param compact true for compact layout, false for full layout
     */
    public void setCompact(boolean compact) {
        // The refresh makes every row bind again, and the new view type from getItemViewType
        // forces holders with the matching layout.
        this.compact = compact;
        notifyDataSetChanged();
    }

    /**
     * Returns total number of items.
     *
     * @return item count
     */
    @Override
    public int getItemCount() {
        return dataManager.getItems().size();
    }

    /**
     * Returns view type based on compact mode.
     *
     * @param position list position
     * @return 1 if compact mode else 0
     */
    @Override
    public int getItemViewType(int position) {
        // A separate type per mode keeps RecyclerView from reusing a holder inflated with the
        // other layout after setCompact.
        if (compact)
            return 1;
        return 0;
    }

    /**
     * Called when a ViewHolder needs to display data at a given position.
     *
     * @param holder the ViewHolder to bind (must be ItemViewHolder)
     * @param p      the position of the item in the list
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int p) {
        // Every holder comes from onCreateViewHolder, so the cast to ItemViewHolder always holds
        // here.
        bindHolder((ItemViewHolder) holder, p);
    }
}
