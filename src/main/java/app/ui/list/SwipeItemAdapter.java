/*
 * Shows a filterable list of Recipe2 entries as swipeable rows, in either a regular or a compact
 * layout. Items live in a FilterableList that is handed this adapter; setItems, filter, getItem,
 * getItemCount and binding all index filterableList.getItems(). Compact mode picks both the view
 * type and the inflated layout, and switching it rebinds all rows. Whether swiping is on is fixed
 * at construction and read by each holder when it is created: the swipe layout, the long-click
 * opener and the menu handler are wired only when it is on, while a tap on the content always goes
 * to the click listener.
 */
package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.filter.FilterableList;
import listeners.OnItemClickListener;
import app.recipe.Recipe2;
import app.session.IndicatorHelper;
import adapters.BaseListAdapter;
import util.ClickGuard;
import util.ViewStyler;
import at.evterel.dampfguide.R;

import java.util.ArrayList;

public class SwipeItemAdapter extends BaseListAdapter {

    /**
     * The click listener receives taps on a row's content, and the swipe listener receives taps on
     * the menu icon.
     */
    private OnItemClickListener clickListener = null;
    private OnItemClickListener swipeListener = null;

    private FilterableList<Recipe2> filterableList = null;

    private boolean compactMode = false;
    /**
     * Set only in the constructor. Holders read it when they are created, so it applies to every
     * holder this adapter makes.
     */
    private boolean swipeEnabled = false;

    public SwipeItemAdapter(Context context, boolean enabled) {
        // The list starts empty until setItems supplies entries.
        this.filterableList = new FilterableList<>(context, this, new ArrayList<Recipe2>());
        this.swipeEnabled = enabled;
    }

    /**
     * The static accessors below are called by holder listeners at event time, so a listener set
     * after the holders exist still receives events.
     */
    static boolean isSwipeEnabled(SwipeItemAdapter adapter) {
        return adapter.swipeEnabled;
    }

    static OnItemClickListener getClickListener(SwipeItemAdapter adapter) {
        return adapter.clickListener;
    }

    static OnItemClickListener getSwipeListener(SwipeItemAdapter adapter) {
        return adapter.swipeListener;
    }

    /**
     * Delegates to the filterable list and calls no notify method itself.
     */
    public void filter(String searchTerm) {
        filterableList.filter(searchTerm);
    }

    /**
     * Indexes the current list of the filterable list, which is the list the rows were bound from.
     */
    public Recipe2 getItem(int position) {
        return filterableList.getItems().get(position);
    }

    public boolean isCompactMode() {
        return this.compactMode;
    }

    /**
     * Binds the item at the given position. The compact and the regular layout share the same
     * view ids; in compact mode other difficulty icons are used.
     */
    public void bindItem(SwipeViewHolder holder, int position) {
        // Glide shows the indicator while loading, uses the placeholder drawable for a null image
        // and for a failed load, and skips the fade-in animation.
        com.bumptech.glide.Glide.with(holder.itemView.getContext())
                .load(filterableList.getItems().get(position).getImage())
                .placeholder(IndicatorHelper.getInstance().createDefaultIndicator())
                .fallback(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(SwipeViewHolder.getPhotoIcon(holder));

        // Views are named differently from what they show: the author view gets the recipe name
        // and the date view gets the sub headline.
        SwipeViewHolder.getAuthorText(holder).setText(filterableList.getItems().get(position).getName());
        SwipeViewHolder.getDateText(holder).setText(filterableList.getItems().get(position).getSubHeadline());
        // Calories are formatted into the unit string resource. The name view below gets the
        // display cooking time and the price view gets the average rating.
        SwipeViewHolder.getDescriptionText(holder).setText(holder.itemView.getContext().getString(R.string.unit_calories_variable, filterableList.getItems().get(position).getCalories()));

        SwipeViewHolder.getNameText(holder).setText(filterableList.getItems().get(position).getDisplayCookingTime());
        SwipeViewHolder.getPriceText(holder).setText(filterableList.getItems().get(position).getAverageRating());

            // Difficulty is compared as a string. For example, "2" sets the difficulty_two text
            // and the secondary icon in compact mode or the grey300 icon otherwise. Any value
            // other than "1", "2" or "3" leaves the title and flag icon as the last bind of this
            // holder set them.
            switch (filterableList.getItems().get(position).getDifficulty()) {
                case "1": {
                    SwipeViewHolder.getTitleText(holder).setText(holder.itemView.getContext().getString(R.string.difficulty_one));
                    if(compactMode)
                        SwipeViewHolder.getFlagIcon(holder).setImageResource(R.drawable.baseline_leaderboard_orange_24);
                    else
                        SwipeViewHolder.getFlagIcon(holder).setImageResource(R.drawable.baseline_leaderboard_grey600_24);

                    break;
                }
                case "2": {
                    SwipeViewHolder.getTitleText(holder).setText(holder.itemView.getContext().getString(R.string.difficulty_two));
                    if(compactMode)
                        SwipeViewHolder.getFlagIcon(holder).setImageResource(R.drawable.baseline_leaderboard_secondary_24);
                    else
                        SwipeViewHolder.getFlagIcon(holder).setImageResource(R.drawable.baseline_leaderboard_grey300_24);
                    break;
                }
                case "3": {
                    SwipeViewHolder.getTitleText(holder).setText(holder.itemView.getContext().getString(R.string.difficulty_three));
                    if(compactMode)
                        SwipeViewHolder.getFlagIcon(holder).setImageResource(R.drawable.baseline_leaderboard_yellow_24);
                    else
                        SwipeViewHolder.getFlagIcon(holder).setImageResource(R.drawable.baseline_leaderboard_grey900_24);
                    break;
                }

            }


    //Delete Button
        if(filterableList.getItems().get(position).isFavorite()){
            // Favorite entries hide the delete icon, and all other entries show it. Both branches
            // set visibility so recycled holders show the right state.
            SwipeViewHolder.getDeleteIcon(holder).setVisibility(View.GONE);
        }else{
            SwipeViewHolder.getDeleteIcon(holder).setVisibility(View.VISIBLE);
        }

    //Rate Button
        if(filterableList.getItems().get(position).isRated())
            SwipeViewHolder.getFavoriteIcon(holder).setImageResource(R.drawable.star_rated);
        else
            SwipeViewHolder.getFavoriteIcon(holder).setImageResource(R.drawable.star_unrated);

    //Share Button
        boolean insideCookbook = filterableList.getItems().get(position).isInCookbook();

        // The share icon shows the oven on or off, depending on whether the entry is in the
        // cookbook.
        if(insideCookbook)
            SwipeViewHolder.getShareIcon(holder).setImageResource(R.drawable.tools_oven_on);
        else
            SwipeViewHolder.getShareIcon(holder).setImageResource(R.drawable.tools_oven_off);


    }

    public void setClickListener(OnItemClickListener pl) {
        this.clickListener = pl;
    }
    public void setSwipeListener(OnItemClickListener pl) {
        this.swipeListener = pl;
    }

    public void setItems(ArrayList<Recipe2> items) {
        this.filterableList.setItems(items);
        // Notifying after the list is swapped makes the list view read the item count and rebind
        // every row.
        this.notifyDataSetChanged();
    }

    public void setCompactMode(boolean enabled) {
        // The full refresh makes the list view query view types again. Because the type changes
        // between 0 and 1, holders inflated with the old layout are not reused for the new one.
        this.compactMode = enabled;
        this.notifyDataSetChanged();
    }

    /**
     * Returns the number of items in the list.
     * The size of the list is the number of recyclerview items.
     */
    @Override
    public int getItemCount() {
        // Counts the filterable list's current items, so the count matches what getItem and
        // binding index.
        return filterableList.getItems().size();
    }

    /**
     * View type of the items: 1 in compact mode, else 0.
     */
    @Override
    public int getItemViewType(int position) {
        // Every row shares one type at a time, so a holder of the regular layout is never bound
        // while in compact mode.
        return compactMode ? 1 : 0;
    }

    /**
     * Binds the holder at the given position.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((SwipeViewHolder) holder, position);
    }

    /**
     * Inflates the compact or the regular item layout, depending on compact mode.
     */
    @NonNull
    @Override
    public SwipeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {

        // Reads compactMode directly instead of the type argument. Both come from the same field,
        // so they agree when the two calls happen under the same mode.
        if(compactMode){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recipe_listitem_compact, parent, false);
            return new SwipeViewHolder(view);
        }else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recipe_listitem, parent, false);
            return new SwipeViewHolder(view);
        }
    }

    /**
     * Holds the views of one list item.
     */
    class SwipeViewHolder extends RecyclerView.ViewHolder{

        private SwipeLayout swipeLayout;
        private ImageView menuIcon;
        private View contentView;
        private ImageView photoIcon;
        private ImageView deleteIcon;
        private LinearLayout detailsRow;
        private TextView nameText;
        private ImageView flagIcon;
        private TextView titleText;
        private TextView descriptionText;
        private LinearLayout infoRow;
        private TextView authorText;
        private TextView dateText;
        private ImageView favoriteIcon;
        private TextView priceText;
        private ImageView shareIcon;

        public SwipeViewHolder(View view){
            super(view);
            this.swipeLayout = (SwipeLayout) view.findViewById(R.id.item_layout_root);
            this.menuIcon = (ImageView) view.findViewById(R.id.item_menu);
            this.contentView = (View) view.findViewById(R.id.item_content);
            this.photoIcon = (ImageView) view.findViewById(R.id.item_photo);
            this.deleteIcon = (ImageView) view.findViewById(R.id.item_delete);
            this.detailsRow = (LinearLayout) view.findViewById(R.id.item_details);
            this.nameText = (TextView) view.findViewById(R.id.item_name);
            this.flagIcon = (ImageView) view.findViewById(R.id.item_flag);
            this.titleText = (TextView) view.findViewById(R.id.item_title);
            this.descriptionText = (TextView) view.findViewById(R.id.item_description);
            this.infoRow = (LinearLayout) view.findViewById(R.id.item_info);
            this.authorText = (TextView) view.findViewById(R.id.item_author);
            this.dateText = (TextView) view.findViewById(R.id.item_date);
            this.favoriteIcon = (ImageView) view.findViewById(R.id.item_favorite);
            this.priceText = (TextView) view.findViewById(R.id.item_price);
            this.shareIcon = (ImageView) view.findViewById(R.id.item_share);


            //Apply text styles.
            ViewStyler.applyStyle(view.getContext(), ViewStyler.defaultStyle, authorText);
            // The author text gets the default style, and the other text views get the secondary
            // style.
            ViewStyler.applySecondaryStyle(view.getContext(), nameText, titleText, descriptionText, dateText, priceText);


            //Swipe & Click Listeners:

            swipeLayout.setSwipeEnabled(isSwipeEnabled(SwipeItemAdapter.this));

            // A content tap reports the adapter position whether or not swiping is on, unless
            // ClickGuard blocks it or no click listener is set.
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!ClickGuard.isBlocked() && getClickListener(SwipeItemAdapter.this) != null)
                        getClickListener(SwipeItemAdapter.this).onItemClick(getAdapterPosition());
                }
            });

            //Only set up the swipe listeners if swiping is enabled
            if(isSwipeEnabled(SwipeItemAdapter.this)){
                //A long click on the content opens the swipe layout; the menu icon closes it
                //and notifies the swipe listener.
                swipeLayout.setClickToClose(true);
                // Click-to-close lets a tap close an open row, and PullOut mode moves the hidden
                // view in together with the content as the row opens.
                swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

                // A long click opens the row with animation, which gives a way to reach the menu
                // without a swipe gesture.
                contentView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        // Acts only when the layout is closed. The long click is consumed, so the
                        // release does not also open the item.
                        if(getSwipeLayout(SwipeViewHolder.this).getOpenStatus() == SwipeLayout.Status.Close)
                            getSwipeLayout(SwipeViewHolder.this).open(true);

                        return true;
                    }
                });

                menuIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The row is closed without animation before the swipe listener is told,
                        // so it is already shut when the listener acts on the position.
                        if(getSwipeLayout(SwipeViewHolder.this).getOpenStatus() == SwipeLayout.Status.Open)
                            getSwipeLayout(SwipeViewHolder.this).close(false);

                        // The swipe listener gets the same adapter position as a content tap
                        // would, subject to ClickGuard and a set listener.
                        if(!ClickGuard.isBlocked() && getSwipeListener(SwipeItemAdapter.this) != null &&
                                isSwipeEnabled(SwipeItemAdapter.this))
                            getSwipeListener(SwipeItemAdapter.this).onItemClick(getAdapterPosition());
                    }
                });

            }

        }

        static TextView getNameText(SwipeViewHolder holder){
            return holder.nameText;
        }

        static TextView getDateText(SwipeViewHolder holder){
            return holder.dateText;
        }

        static ImageView getDeleteIcon(SwipeViewHolder holder){
            return holder.deleteIcon;
        }

        static TextView getDescriptionText(SwipeViewHolder holder){
            return holder.descriptionText;
        }

        static ImageView getFlagIcon(SwipeViewHolder holder){
            return holder.flagIcon;
        }

        static TextView getTitleText(SwipeViewHolder holder){
            return holder.titleText;
        }

        static ImageView getPhotoIcon(SwipeViewHolder holder){
            return holder.photoIcon;
        }

        static TextView getPriceText(SwipeViewHolder holder){
            return holder.priceText;
        }

        static ImageView getFavoriteIcon(SwipeViewHolder holder){
            return holder.favoriteIcon;
        }

        static TextView getAuthorText(SwipeViewHolder holder){
            return holder.authorText;
        }

        static ImageView getShareIcon(SwipeViewHolder holder){
            return holder.shareIcon;
        }

        /**
         * Used by the long-click and menu handlers to read and change the open state of this row.
         */
        static SwipeLayout getSwipeLayout(SwipeViewHolder holder) { return holder.swipeLayout; }

    }

}
