/*
 * Lists recipes with an image, a name, a subheadline and an icon that is hidden for favorites, and
 * narrows the list by a search key. The rows live in a FilterableList built with this adapter.
 * Every read (the count, the binding, getItem) goes through its getItems, so the adapter shows
 * whatever that list exposes after setItems or filter. A tap on a row's container reports the
 * bound position to the listener unless ClickGuard blocks it.
 */
package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import at.evterel.dampfguide.R;
import adapters.BaseListAdapter;
import app.filter.FilterableList;
import listeners.OnItemClickListener;
import app.recipe.Recipe3;
import app.session.IndicatorHelper;
import util.ClickGuard;
import util.ViewStyler;

public class SearchAdapter extends BaseListAdapter {

    private OnItemClickListener listener = null;
    /**
     * Set in the constructor and not reassigned afterwards. It is given this adapter as well as
     * the context.
     */
    private FilterableList<Recipe3> itemList = null;
    private boolean compact = false;


    public SearchAdapter(Context context) {
        itemList = new FilterableList<>(context, this, new ArrayList<>());
    }



    /**
     * No notify call is made here; the list was handed this adapter when it was built.
     */
    public void filter(String filterKey) {
        itemList.filter(filterKey);
    }


    public Recipe3 getItem(int position) {
        // A position at or past the current size returns null instead of throwing: with size 3,
        // position 3 gives null.
        if (position < itemList.getItems().size()) {
            return itemList.getItems().get(position);
        }
        return null;
    }



    public void bindItem(SearchViewHolder holder, int position) {
        Glide.with(holder.itemView.getContext())
                .load(itemList.getItems().get(position)
                        .getImage())
                .placeholder(IndicatorHelper.getInstance().createDefaultIndicator())
                .fallback(R.mipmap.image_placeholder)
                .error(R.mipmap.image_placeholder)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(holder.image);

        holder.title.setText(itemList.getItems().get(position).getName());
        holder.subtitle.setText(itemList.getItems().get(position).getSubHeadline());

        boolean srcFavorite = itemList.getItems().get(position).isFavorite();

        // The icon shows for non-favorites and is hidden for favorites. Both states are set
        // because holders are recycled.
        holder.icon.setVisibility(srcFavorite ? View.GONE : View.VISIBLE);
    }



    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }



    public void setItems(ArrayList items) {
        // The redraw comes after the list takes the new items, so it sees them.
        itemList.setItems(items);
        notifyDataSetChanged();
    }



    @Override
    public int getItemCount() {
        return itemList.getItems().size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row gets the same type: 1 in compact mode and 0 otherwise.
        return compact ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SearchViewHolder) holder, position);
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SearchViewHolder(LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_recipe_search, parent, false));
    }

    class SearchViewHolder extends RecyclerView.ViewHolder {

        private View container;
        private ImageView image;
        private ImageView icon;
        private TextView title;
        private TextView subtitle;


        public SearchViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.item_container);
            image = itemView.findViewById(R.id.item_image);
            icon = itemView.findViewById(R.id.item_icon);
            title = itemView.findViewById(R.id.item_title);
            subtitle = itemView.findViewById(R.id.item_subtitle);

            ViewStyler.apply(itemView.getContext(), ViewStyler.TITLE, title);
            ViewStyler.applyDefault(itemView.getContext(), subtitle);

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ClickGuard.isBlocked()) return;

                    if (listener != null) {
                        // getBindingAdapterPosition gives the row's position within this adapter.
                        listener.onItemClick(getBindingAdapterPosition());
                    }
                }
            });
        }
    }

}
