/*
 * Shows allergens as icon tiles, each with a check mark the user can toggle by tapping. The
 * selection lives only in each Allergen's own selected flag. bindHolder draws from that flag, and
 * a tap changes it in place, so the list passed to setItems carries the current choices. A tap
 * flips the tapped item's flag, asks RecyclerView to rebind only that row, and then reports the
 * position to clickListener when one is set. An icon comes from a bundled resource when the
 * allergen has no image value; otherwise Glide fetches it.
 */
package app.ui.list;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import at.evterel.dampfguide.R;

import java.util.ArrayList;

import app.recipe.Allergen;
import listeners.OnItemClickListener;
import cache.CacheStrategy;
import app.session.IndicatorHelper;
import util.ClickGuard;
import util.ViewStyler;

public class IconToggleAdapter extends RecyclerView.Adapter {

    /**
     * Kept by reference after setItems, so flag changes made by taps show up in the caller's own
     * Allergen objects.
     */
    private ArrayList<Allergen> items = new ArrayList<Allergen>();
    private boolean selectionMode = false;
    private OnItemClickListener clickListener = null;

    public IconToggleAdapter() {}

    /**
     * Row holder whose click listener is attached once, at creation. The row index is looked up
     * when the tap happens, so it stays right after rows move or are recycled.
     */
    class IconToggleHolder extends RecyclerView.ViewHolder {
        private TextView labelView;
        private ImageView iconView;
        private ImageView checkView;

        public IconToggleHolder(View view) {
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
                    // NO_POSITION is -1 and is returned while the row is being removed or updates
                    // are pending; going on would index the list at -1.
                    if (position == RecyclerView.NO_POSITION) return;
                    // The flag is flipped before notifyItemChanged(position) and before the listener runs, so the
                    // listener already sees the new state.
                    items.get(position).setSelected(!items.get(position).isSelected());
                    IconToggleAdapter.this.notifyItemChanged(position);
                    if (IconToggleAdapter.this.clickListener != null) {
                        IconToggleAdapter.this.clickListener.onItemClick(position);
                    }
                }
            });
        }
    }

    @Override
    public IconToggleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_icon_toggle_button_layout, parent, false);
        return new IconToggleHolder(view);
    }

    public void bindHolder(IconToggleHolder holder, int i) {
        // A null or empty image value picks the local icon resource. Any other value goes to
        // Glide, which shows the loading indicator meanwhile and the small placeholder if the load
        // fails.
        if (TextUtils.isEmpty(items.get(i).getImage())) {
            holder.iconView.setImageResource(items.get(i).getIconResId());
        } else {
            Glide.with(holder.itemView.getContext())
                    .load(items.get(i).getImage())
                    .placeholder(IndicatorHelper.getInstance().getLoadingIndicator())
                    .fallback(R.mipmap.image_placeholder_small)
                    .error(R.mipmap.image_placeholder_small)
                    .dontAnimate()
                    .diskCacheStrategy(CacheStrategy.LIST_IMAGES)
                    .into(holder.iconView);
        }
        holder.labelView.setText(items.get(i).getName());
        // Both branches set the image and the background, because a recycled holder keeps whatever
        // the previous row drew. Setting the transparent color is what wipes an old check mark.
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
        bindHolder((IconToggleHolder) holder, position);
    }

    public void setItems(ArrayList<Allergen> items) {
        // A null argument becomes an empty list, so getItemCount and bindHolder never meet null. A
        // non-null list is stored as is, not copied.
        this.items = items == null ? new ArrayList<Allergen>() : items;
        this.notifyDataSetChanged();
    }
}
