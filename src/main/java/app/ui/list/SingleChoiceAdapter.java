/*
 * Lets the user pick one difficulty level from icon tiles. Two pieces of state must agree:
 * selectedPosition, which bindHolder uses to draw the check mark, and each item's selected flag,
 * which callers can read from the list they passed in. A tap clears the old choice's flag and
 * rebinds that row, then records the tapped position, sets its flag, rebinds it, and finally
 * reports the position to clickListener when one is set.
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

import app.recipe.DifficultyLevel;
import listeners.OnItemClickListener;
import cache.CacheStrategy;
import app.session.IndicatorHelper;
import util.ClickGuard;
import util.ViewStyler;

/**
 * Single-choice list of difficulty levels. The check mark follows selectedPosition, which setItems
 * takes from the items' own selected flags.
 */
public class SingleChoiceAdapter extends RecyclerView.Adapter{

    private ArrayList<DifficultyLevel> items = new ArrayList<DifficultyLevel>();
    private boolean selectionMode = false;
    private OnItemClickListener clickListener = null;
    /**
     * -1 means nothing is chosen; any other value is an index into items.
     */
    private int selectedPosition = -1;

    public SingleChoiceAdapter(){}

    class SingleChoiceHolder extends RecyclerView.ViewHolder {
        private TextView labelView;
        private ImageView iconView;
        private ImageView checkView;

        public SingleChoiceHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.iv_icon_in_item_icon_toggle_button);
            labelView = view.findViewById(R.id.tv_label_in_item_icon_toggle_button);
            checkView = view.findViewById(R.id.iv_check_box_in_item_icon_toggle_button);

            ViewStyler.applyLabelStyle(view.getContext(), labelView);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returning here also keeps a pending or removed row's NO_POSITION (-1) from
                    // being stored as the choice and then used as a list index.
                    if (ClickGuard.isBlocked() || getBindingAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // clear the previous choice before taking the new one
                    if(selectedPosition > -1){
                        items.get(selectedPosition).setSelected(false);
                        SingleChoiceAdapter.this.notifyItemChanged(selectedPosition);
                    }
                    // The new selection index comes from getBindingAdapterPosition().
                    selectedPosition = getBindingAdapterPosition();
                    // When the tapped tile is the current choice, its flag was just cleared, so
                    // the toggle sets it back to true. A second tap on the same tile therefore
                    // keeps it chosen rather than clearing the choice.
                    items.get(selectedPosition).setSelected(!items.get(selectedPosition).isSelected());
                    SingleChoiceAdapter.this.notifyItemChanged(selectedPosition);
                    if (SingleChoiceAdapter.this.clickListener != null) {
                        // The listener runs after both rows have been flagged and marked for
                        // rebinding, and it receives the new selectedPosition.
                        SingleChoiceAdapter.this.clickListener.onItemClick(selectedPosition);
                    }
                }
            });
        }
    }

    @Override
    public SingleChoiceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_icon_toggle_button_layout, parent, false);
        return new SingleChoiceHolder(view);
    }

    public void bindHolder(SingleChoiceHolder holder, int i) {
        // getResId supplies the model, so Glide loads a bundled resource; the placeholder and
        // error images are the same ones the other tile adapters use.
        Glide.with(holder.itemView.getContext())
                .load(items.get(i).getResId())
                .placeholder(IndicatorHelper.getInstance().getLoadingIndicator())
                .fallback(R.mipmap.image_placeholder_small)
                .error(R.mipmap.image_placeholder_small)
                .dontAnimate()
                .diskCacheStrategy(CacheStrategy.LIST_IMAGES)
                .into(holder.iconView);
        holder.labelView.setText(items.get(i).getTitle());
        // The check mark follows selectedPosition, not the item's flag, so the click handler and
        // setItems must keep the two in step.
        if (selectedPosition == i){
            holder.checkView.setImageResource(R.mipmap.item_checked);
            holder.checkView.setBackgroundResource(R.drawable.item_checked_circle_background_filled);
        }else {
            holder.checkView.setImageResource(R.color.transparent);
            holder.checkView.setBackgroundResource(R.drawable.item_checked_circle_background);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((SingleChoiceHolder) holder, position);
    }

    public void setItems(ArrayList<DifficultyLevel> items) {
        this.items = items == null ? new ArrayList<DifficultyLevel>() : items;
        // The choice is the new list's selected item, not a position in the old list.
        selectedPosition = -1;
        // If several items are flagged, the last one wins: flags at indices 1 and 3 give
        // selectedPosition 3, and the flag at 1 stays set. With no flags, the value stays -1.
        for (int i = 0; i < this.items.size(); i++)
            if (this.items.get(i).isSelected()) selectedPosition = i;
        this.notifyDataSetChanged();
    }
}
