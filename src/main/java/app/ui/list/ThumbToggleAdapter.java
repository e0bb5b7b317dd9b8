/*
 * Shows categories as image tiles that each toggle on and off independently with a check mark. The
 * selected flag lives on each Category2 in the list passed to setItems, and bindHolder draws from
 * it, so that list holds the selection for both display and the caller. A tap flips the tapped
 * item's flag, rebinds only that row and then reports the position to clickListener when one is
 * set. Every icon is loaded through Glide from the category's image value.
 */
package app.ui.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import at.evterel.dampfguide.R;

import java.util.ArrayList;

import app.recipe.Category2;
import listeners.OnItemClickListener;
import cache.CacheStrategy;
import app.session.IndicatorHelper;
import util.ClickGuard;
import util.ViewStyler;

public class ThumbToggleAdapter extends RecyclerView.Adapter {

    /**
     * Kept by reference after setItems, so taps change the caller's own Category2 objects.
     */
    private ArrayList<Category2> items = new ArrayList<Category2>();
    private boolean selectionMode = false;
    private OnItemClickListener clickListener = null;

    public ThumbToggleAdapter() {
    }

    class ThumbToggleHolder extends RecyclerView.ViewHolder {
        private TextView labelView;
        private ImageView iconView;
        private ImageView checkView;

        public ThumbToggleHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.iv_icon_in_item_icon_toggle_button);
            labelView = view.findViewById(R.id.tv_label_in_item_icon_toggle_button);
            checkView = view.findViewById(R.id.iv_check_box_in_item_icon_toggle_button);

            ViewStyler.applyLabelStyle(view.getContext(), labelView);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickGuard.isBlocked()) return;
                    int position = getAdapterPosition();
                    // NO_POSITION is -1, returned for a row being removed or while updates are
                    // pending; continuing would index the list at -1.
                    if (position == RecyclerView.NO_POSITION) return;
                    // The flag is flipped before notifyItemChanged(position) and before the listener runs, so the
                    // listener already sees the new state.
                    items.get(position).setSelected(!items.get(position).isSelected());
                    ThumbToggleAdapter.this.notifyItemChanged(position);
                    if (ThumbToggleAdapter.this.clickListener != null) {
                        ThumbToggleAdapter.this.clickListener.onItemClick(position);
                    }
                }
            });
        }
    }

    @Override
    public ThumbToggleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_icon_toggle_button_layout, parent, false);
        return new ThumbToggleHolder(view);
    }

    public void bindHolder(ThumbToggleHolder holder, int i) {
        // Glide shows the loading indicator meanwhile; if the image value is null or the load
        // fails, it shows the small placeholder.
        Glide.with(holder.itemView.getContext())
                .load(items.get(i).getImage())
                .placeholder(IndicatorHelper.getInstance().getLoadingIndicator())
                .fallback(R.mipmap.image_placeholder_small)
                .error(R.mipmap.image_placeholder_small)
                .dontAnimate()
                .diskCacheStrategy(CacheStrategy.LIST_IMAGES)
                .into(holder.iconView);
        holder.labelView.setText(items.get(i).getName());
        // Both branches set the image and the background so that a recycled holder never keeps the
        // previous row's check state.
        if (items.get(i).isSelected()) {
            holder.checkView.setImageResource(R.mipmap.item_checked);
            holder.checkView.setBackgroundResource(R.drawable.item_checked_round_background_filled);
        } else {
            holder.checkView.setImageResource(R.color.transparent);
            holder.checkView.setBackgroundResource(R.drawable.item_checked_round_background);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ThumbToggleHolder) holder, position);
    }

    public void setItems(ArrayList<Category2> items) {
        // A null argument becomes an empty list. A non-null list is stored without copying, and
        // every row is redrawn.
        this.items = items == null ? new ArrayList<Category2>() : items;
        this.notifyDataSetChanged();
    }
}
